package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.menu.SkillCreationMenu;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skill creation menu that creates an ultimate vessel from a unique skill.
 * <p>
 * In mode 0 the parent
 * {@link SkillCreationMenu#clickMenuButton(Player, int)} implementation is
 * used.  In all other modes the button ID is an index into
 * the skills list ({@link #getSkills()}), and the selected skill's keyword
 * profile is merged with the player's vessel profile.
 * </p>
 */
public class UltimateCreationMenu extends SkillCreationMenu {

    private static final Logger LOGGER = LoggerFactory.getLogger(UltimateCreationMenu.class);

    /** Create a new menu from server-side code. */
    public UltimateCreationMenu(int windowId, ManasSkill ability, int mode,
                                List<ResourceLocation> skills) {
        super(windowId, ability, mode, skills);
    }

    /** Client-side constructor reading the menu from the buffer. */
    public UltimateCreationMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(windowId, inv, buf);
    }

    @Override
    public MenuType<?> getType() { return ultimateultimateaddon.ULTIMATE_CREATION_MENU.get(); }

    /**
     * Creates an ultimate vessel from the selected skill in every mode but 0.
     * Mode 0 is delegated to the parent unchanged.
     *
     * @param player the player who clicked
     * @param button the button index the player picked
     * @return {@code false} if nothing was attempted because of a missing skill,
     *         cooldown, invalid button or missing vessel; {@code true} otherwise
     */
    @Override
    public boolean clickMenuButton(Player player, int button) {
        int mode = this.getMode();
        if (mode == 0) {
            // Mode 0 — delegate to parent
            return super.clickMenuButton(player, button);
        }

        // On the client this reports handled without doing anything, since all the work happens on
        // the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return true;

        ManasSkill ability = this.getAbility();
        if (!(ability instanceof IAbilityCreator creator)) return false;

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> optInstance = storage.getSkill(ability);
        if (optInstance.isEmpty()) return false;
        ManasSkillInstance instance = optInstance.get();

        // Cool-down check (24000 ticks per mode)
        if (instance.onCoolDown(mode)) return false;

        // ── Pick the selected skill ──────────────
        List<ManasSkill> skills = this.getSkills();
        // Rejects button ids outside the list before any cooldown is set.
        if (button < 0 || button >= skills.size()) return false;

        ManasSkill selectedSkill = skills.get(button);
        // The full "namespace:path" id keys the keyword lookup, while only the path becomes the
        // display name.
        ResourceLocation selectedId = selectedSkill.getRegistryName();

        // Read the selected skill's keyword profile from the keyword registry.
        Map<SkillKeyword, Integer> uniqueProfile =
                ultimateultimateaddon.SKILL_KEYWORD_REGISTRY.getKeywordProfile(selectedId.toString());

        // ── Merge with creator Ultimate's profile ──
        UltimateSkillRecord creatorRecord =
                UltimateGenesisSystem.getVessel(serverPlayer.getUUID());
        // Returning here leaves no cooldown or mastery applied.
        if (creatorRecord == null) return false;

        // Cooldown and mastery are applied before the grant and stay even when the grant fails.
        instance.setCoolDown(UltimateVesselSkill.CREATION_COOLDOWN, mode);
        creator.onGainingCreatingMastery(instance, player);

        // A copy, so the vessel's stored profile is left unchanged. Vessel {A=2} plus unique {A=1,
        // B=3} gives {A=3, B=3}, with vessel keywords first.
        Map<SkillKeyword, Integer> mergedProfile = new LinkedHashMap<>(creatorRecord.keywordProfile());
        for (Map.Entry<SkillKeyword, Integer> entry : uniqueProfile.entrySet()) {
            mergedProfile.merge(entry.getKey(), entry.getValue(), Integer::sum);
        }
        // Strip the copy and creator keywords from the new vessel
        mergedProfile.remove(SkillKeyword.SKILL_COPY);
        // Removed after merging, so these keywords are dropped whichever side supplied them.
        mergedProfile.remove(SkillKeyword.CREATOR_ULTIMATE);

        // Build the new ultimate record with merged profile and re-evaluate boon
        String displayName = selectedId.getPath();
        UltimateSkillRecord newRecord = UltimateSkillRecord.create(
                displayName, displayName, "", mergedProfile);

        AbilityRegistry registry = UltimateGenesisSystem.getAbilityRegistry();
        EvaluationResult eval = AbilityEvaluator.evaluate(newRecord, registry);

        // The evaluated record is granted, not newRecord itself.
        boolean granted = GenesisNbtHandler.grantCreatedVesselSkill(
                serverPlayer, eval.record());
        if (granted) {
            String keywords = mergedProfile.entrySet().stream()
                    .map(e -> e.getKey().name() + "=" + e.getValue())
                    .collect(Collectors.joining(", "));
            serverPlayer.displayClientMessage(
                    Component.literal("§6Created vessel keywords: §f" + keywords), false);
            LOGGER.info("Mode 2: created ultimate from unique '{}' for player {} keyords=[{}]",
                    selectedId, serverPlayer.getName().getString(), keywords);
        } else {
            LOGGER.warn("Mode 2: failed to grant ultimate from unique '{}' for player {}",
                    selectedId, serverPlayer.getName().getString());
            serverPlayer.displayClientMessage(
                    Component.literal("§cCannot create ultimate vessel."), false);
        }

        // Marked dirty on both outcomes because the cooldown changed either way.
        instance.markDirty();
        storage.markDirty();

        // Close the menu
        serverPlayer.closeContainer();
        return true;
    }
}
