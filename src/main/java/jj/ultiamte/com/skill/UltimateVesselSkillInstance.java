package jj.ultiamte.com.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-player skill instance for ultimate vessel genesis skills.
 *
 * <p>The display name and description come from the origin data stored in
 * the instance tag. Whether a toggle button is offered depends on the
 * vessel's keyword profile; toggling records the state via
 * {@link UltimateGenesisSystem#setToggled} /
 * {@link UltimateGenesisSystem#clearToggled} and runs the vessel's
 * {@link ToggleEffect} hooks.</p>
 */
public class UltimateVesselSkillInstance extends TensuraSkillInstance {

    private static final Logger LOGGER = LoggerFactory.getLogger(UltimateVesselSkillInstance.class);

    private static final String TAG_ORIGIN_DISPLAY_NAME = "origin_display_name";
    private static final String TAG_ORIGIN_DESCRIPTION  = "origin_description";
    private static final String TAG_PLAYER_UUID         = "player_uuid";
    private static final String TAG_HAS_TOGGLE          = "has_toggle";
    /**
     * Flag kept in the instance tag so each diagnostic below is logged at most once per tag. The
     * success and fallback branches share it, so whichever runs first suppresses the other.
     */
    private static final String DIAG_LOGGED             = "diag_display_logged";

    /**
     * Keywords that produce toggle-compatible effects. A vessel whose keyword
     * profile includes any of these keywords will have a toggle button shown.
     */
    public static final Set<SkillKeyword> TOGGLE_CAPABLE_KEYWORDS = Set.of(
            SkillKeyword.PERCEPTION,
            SkillKeyword.LUCK_DODGE_CRIT,
            SkillKeyword.HEALING,
            SkillKeyword.SOUL_DAMAGE,
            SkillKeyword.INVISIBILITY,
            SkillKeyword.ANALYST,
            SkillKeyword.ENERGY_REGEN
    );

    public UltimateVesselSkillInstance(ManasSkill skill) {
        super(skill);
    }

    // ------------------------------------------------------------------ //
    //  Mastery
    // ------------------------------------------------------------------ //

    /**
     * Returns 2000 as the maximum mastery of vessel skills.
     */
    @Override
    public int getMaxMastery() {
        return 2000;
    }

    // ------------------------------------------------------------------ //
    //  Toggle support
    // ------------------------------------------------------------------ //

    private static UltimateSkillRecord resolveVesselFromTag(CompoundTag tag) {
        // Only a compound stored under "vessel_record" counts. A missing key or a value of any
        // other tag type yields null.
        if (tag.contains("vessel_record", Tag.TAG_COMPOUND)) {
            return GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record"));
        }
        return null;
    }

    /**
     * The vessel of this instance: the record stored in its tag, else the
     * vessel registered for the stored player UUID.
     */
    private UltimateSkillRecord resolveVessel() {
        CompoundTag tag = getOrCreateTag();
        UltimateSkillRecord vessel = resolveVesselFromTag(tag);
        // Unlike canBeToggled, this fallback also runs on the client.
        if (vessel == null && tag.hasUUID(TAG_PLAYER_UUID)) {
            vessel = UltimateGenesisSystem.getVessel(tag.getUUID(TAG_PLAYER_UUID));
        }
        return vessel;
    }

    /**
     * Decides whether the toggle button appears in the skill menu: true when
     * the vessel's keyword profile contains a toggle-capable keyword.
     *
     * <p>The result is cached in a boolean tag on the first call that finds
     * a vessel.</p>
     */
    public boolean canBeToggled(LivingEntity entity) {
        CompoundTag tag = getOrCreateTag();
        // A cached answer wins even if the vessel's keyword profile changes later, so the key must
        // be removed to force a recompute. When no vessel is found, nothing is cached and later
        // calls retry.
        if (tag.contains(TAG_HAS_TOGGLE)) {
            return tag.getBoolean(TAG_HAS_TOGGLE);
        }
        // Prefer the record stored in the tag; on the server fall back to
        // the vessel registered for the stored player UUID.
        UltimateSkillRecord vessel = resolveVesselFromTag(tag);
        // On the client only the record stored in the tag can answer. A null entity also skips the
        // UUID lookup.
        if (vessel == null && entity != null && !entity.level().isClientSide()
                && tag.hasUUID(TAG_PLAYER_UUID)) {
            vessel = UltimateGenesisSystem.getVessel(tag.getUUID(TAG_PLAYER_UUID));
        }
        if (vessel != null) {
            // Only the keyword keys matter, so a toggle-capable keyword with any value, even zero,
            // enables the button.
            boolean hasToggle = vessel.keywordProfile().keySet().stream()
                    .anyMatch(TOGGLE_CAPABLE_KEYWORDS::contains);
            tag.putBoolean(TAG_HAS_TOGGLE, hasToggle);
            return hasToggle;
        }
        return false;
    }

    /**
     * Called when the player activates the toggle button (ON state).
     *
     * <p>{@code setToggled(true)} manages the toggle NBT state.
     * Records the active toggle in the genesis system and applies ToggleEffect
     * hooks so that passive effects start immediately.</p>
     */
    public void onToggleOn(LivingEntity entity) {
        // The NBT toggle state is written first and regardless of entity or vessel, so it changes
        // even when the genesis system is not updated.
        setToggled(true);

        if (entity != null) {
            UltimateSkillRecord vessel = resolveVessel();
            if (vessel != null) {
                UltimateGenesisSystem.setToggled(entity.getUUID(), vessel);
            }
        }
        applyToggleEffects(entity, true);
    }

    /**
     * Called when the player deactivates the toggle button (OFF state).
     *
     * <p>{@code setToggled(false)} manages the toggle NBT state.
     * Removes the active toggle from the genesis system and reverts ToggleEffect
     * hooks so that passive effects stop.</p>
     */
    public void onToggleOff(LivingEntity entity) {
        setToggled(false);

        if (entity != null) {
            UltimateSkillRecord vessel = resolveVessel();
            if (vessel != null) {
                UltimateGenesisSystem.clearToggled(entity.getUUID(), vessel);
            }
        }
        applyToggleEffects(entity, false);
    }

    /**
     * Whether this vessel skill has any {@link ToggleEffect} in
     * its resolved effects.
     */
    private boolean hasToggleEffect() {
        Map<SkillKeyword, ToggleEffect> resolved = resolveToggleEffects();
        return !resolved.isEmpty();
    }

    /**
     * Applies or reverts toggle effects for the vessel's resolved
     * {@link ToggleEffect} instances.
     *
     * @param entity   the wielder
     * @param toggledOn true to apply, false to revert
     */
    private void applyToggleEffects(LivingEntity entity, boolean toggledOn) {
        for (var entry : resolveToggleEffects().entrySet()) {
            if (toggledOn) {
                entry.getValue().onToggleOn(entity);
            } else {
                entry.getValue().onToggleOff(entity);
            }
        }
    }

    /**
     * Resolves the {@link ToggleEffect} instances for the vessel associated
     * with this instance.
     */
    private Map<SkillKeyword, ToggleEffect> resolveToggleEffects() {
        UltimateSkillRecord vessel = resolveVessel();
        if (vessel == null) {
            return Map.of();
        }

        AbilityRegistry registry =
                UltimateGenesisSystem.getAbilityRegistry();
        // Effects come from the abilities already recorded on the vessel, not from its keyword
        // profile. A vessel with no recorded abilities gets no toggle effects even when
        // canBeToggled returned true.
        EvaluationResult evaluation =
                AbilityEvaluator.reResolve(vessel, registry);
        Map<SkillKeyword, ToggleEffect> results = new LinkedHashMap<>();
        for (var entry : evaluation.resolvedEffects().entrySet()) {
            // Non-toggle effects are dropped. The LinkedHashMap keeps the recorded ability order,
            // which is the order the hooks run in.
            if (entry.getValue() instanceof ToggleEffect toggle) {
                results.put(entry.getKey(), toggle);
            }
        }
        return results;
    }

    // ------------------------------------------------------------------ //
    //  Display
    // ------------------------------------------------------------------ //

    @NotNull
    public MutableComponent getDisplayName() {
        CompoundTag tag = getOrCreateTag();
        // Only a non-empty string tag overrides the name. Any other type or an empty value falls
        // through to the skill's generic name.
        if (tag.contains(TAG_ORIGIN_DISPLAY_NAME, Tag.TAG_STRING)) {
            String displayName = tag.getString(TAG_ORIGIN_DISPLAY_NAME);
            if (!displayName.isEmpty()) {
                if (!tag.getBoolean(DIAG_LOGGED)) {
                    LOGGER.info("[DIAG] getDisplayName: instance class={}, origin_display_name='{}', tag keys={}",
                            this.getClass().getName(), displayName, tag.getAllKeys());
                    tag.putBoolean(DIAG_LOGGED, true);
                }
                return Component.literal(displayName);
            }
        }
        if (!tag.getBoolean(DIAG_LOGGED)) {
            LOGGER.warn("[DIAG] getDisplayName: fell back to generic name. tag keys={}, contains_key={}, value='{}'",
                    tag.getAllKeys(),
                    tag.contains(TAG_ORIGIN_DISPLAY_NAME, Tag.TAG_STRING),
                    tag.contains(TAG_ORIGIN_DISPLAY_NAME, Tag.TAG_STRING)
                            ? tag.getString(TAG_ORIGIN_DISPLAY_NAME) : "<absent>");
            tag.putBoolean(DIAG_LOGGED, true);
        }
        return getSkill().getName();
    }

    @NotNull
    public MutableComponent getDescriptionDisplay() {
        CompoundTag tag = getOrCreateTag();
        if (tag.contains(TAG_ORIGIN_DESCRIPTION, Tag.TAG_STRING)) {
            String description = tag.getString(TAG_ORIGIN_DESCRIPTION);
            if (!description.isEmpty()) {
                return Component.literal(description);
            }
        }
        // Other skill types get an empty description.
        if (getSkill() instanceof UltimateVesselSkill vesselSkill) {
            return vesselSkill.getSkillDescription();
        }
        return Component.literal("");
    }

}
