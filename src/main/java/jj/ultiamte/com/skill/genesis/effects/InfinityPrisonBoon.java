package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Infinity Prison boon.
 *
 * Seals a target with Tensura's INFINITE_IMPRISONMENT MobEffect for
 * Integer.MAX_VALUE ticks. Using it again on an already sealed target
 * releases the seal.
 *
 * When both wielder and target are players and the target holds ultimate
 * skills, sealing costs the wielder 30% of the target's EP as magicule per
 * ultimate skill.
 *
 * Analyst enhancement: while the wielder has Perception, living entities in
 * Perception range accumulate analysis points (stored in the player's
 * persistent data) until they are marked as analyzed.
 */
public class InfinityPrisonBoon implements Boon {

    private final String originName;

    /**
     * Reach of the crosshair search in onActivate only; onHitEntity does no distance check of its
     * own.
     */
    private static final double IMPRISON_RANGE = 32.0;
    /** Max signed int -- effectively infinite duration. */
    private static final int PERMANENT_DURATION = Integer.MAX_VALUE;

    // ========================================================================
    // ANALYST ENHANCEMENT — Per-player analysis progress tracking
    // ========================================================================

    /** Tag key for the analysis data compound in player persistent data. */
    private static final String TAG_ANALYSIS = "infinity_prison_analysis";
    /** Sub-tag key inside TAG_ANALYSIS for analysis points map (UUID string → int). */
    private static final String TAG_POINTS = "points";
    /** Sub-tag key inside TAG_ANALYSIS for analyzed map (UUID string → boolean). */
    private static final String TAG_ANALYZED = "analyzed";

    /**
     * Tracks sealed entities.
     * Key = sealed target UUID, Value = caster UUID.
     */
    private static final Map<UUID, UUID> SEALED_ENTITIES = new ConcurrentHashMap<>();

    public InfinityPrisonBoon(String originName) {
        this.originName = originName;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // Server side only, so the effect and SEALED_ENTITIES change only on the server.
        if (wielder.level().isClientSide()) return;

        // Use crosshair-targeted entity
        LivingEntity imprisonTarget = ObjectSelectionHelper.getTargetingEntity(
                LivingEntity.class, wielder, IMPRISON_RANGE, 0.75, false, true, false);

        // Nothing under the crosshair: only player wielders get a message; any other wielder
        // simply does nothing.
        if (imprisonTarget == null) {
            if (wielder instanceof Player player) {
                player.sendSystemMessage(
                        Component.translatable("tensura.targeting.not_targeted")
                                .withStyle(ChatFormatting.RED));
            }
            return;
        }

        // Safety: don't target invulnerable players
        if (imprisonTarget instanceof Player targetPlayer
                && targetPlayer.getAbilities().invulnerable) {
            // Invulnerable players are skipped with no message and no cost.
            return;
        }

        // Targeting already excludes the wielder's own entity here, but the dead-or-dying check is
        // repeated in applyImprisonment for this path.
        applyImprisonment(wielder, imprisonTarget);
    }

    /**
     * Each hit on a living target applies (or releases) the imprisonment.
     * Same validation as onActivate: no invulnerable player targets.
     */
    @Override
    public void onHitEntity(LivingEntity wielder, LivingEntity target,
                             Map<SkillKeyword, ThresholdEffect> effects) {
        if (wielder.level().isClientSide()) return;
        if (target == null || target.isDeadOrDying()) return;

        // Safety: don't target invulnerable players
        if (target instanceof Player targetPlayer && targetPlayer.getAbilities().invulnerable) {
            return;
        }

        applyImprisonment(wielder, target);
    }

    /**
     * Shared imprisonment logic used by both onActivate and onHitEntity.
     * Handles toggle-off (already sealed), cost checking, and effect application.
     */
    private void applyImprisonment(LivingEntity wielder, LivingEntity target) {
        // Checked again because onActivate's crosshair target has not been tested for dying.
        if (target == null || target.isDeadOrDying()) return;

        var effect = TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);

        // Reapply on same target toggles it off
        if (target.hasEffect(effect)) {
            target.removeEffect(effect);
            SEALED_ENTITIES.remove(target.getUUID());
            return;
        }

        // Player vs player: 30% of target's EP as magicule per ultimate skill
        if (wielder instanceof Player player && target instanceof Player) {
            UUID targetId = target.getUUID();
            // The primary vessel counts as one, plus each toggled vessel. Example: a vessel and 2
            // toggled give 3, so a 10000 EP target costs 10000 * 3 * 0.30 = 9000 magicule.
            int numUltimates = (UltimateGenesisSystem.getVessel(targetId) != null ? 1 : 0)
                    + UltimateGenesisSystem.getToggledVessels(targetId).size();

            if (numUltimates > 0) {
                var targetEx = TensuraStorages.getExistenceFrom(target);
                // A player target without existence storage is sealed at no cost.
                if (targetEx != null) {
                    double targetEP = targetEx.getEP();
                    double cost = targetEP * numUltimates * 0.30;
                    double shortfall = EnergyHelper.isOutOfMagiculeConsuming(wielder, cost, 0);
                    // A positive shortfall is taken as not enough magicule; the seal is then not
                    // applied and nothing is recorded.
                    if (shortfall > 0) {
                        player.sendSystemMessage(Component.translatable(
                                        "ultimateultimateaddon.boon.infinity_prison.insufficient_magicule",
                                        String.format("%.0f", cost))
                                .withStyle(ChatFormatting.RED));
                        return;
                    }
                }
            }
        }

        // Amplifier 0, not ambient, particles shown; the maximum int duration means it does not
        // run out in normal play.
        target.addEffect(new MobEffectInstance(effect, PERMANENT_DURATION, 0, false, true));
        // Keyed by target, so sealing again after a release records the newest caster. Entries
        // leave this map only through the release branch above.
        SEALED_ENTITIES.put(target.getUUID(), wielder.getUUID());
    }

    /** Get the map of all active imprisonments (target UUID -> caster UUID). */
    public static Map<UUID, UUID> getSealedEntities() {
        // Returns the live static map shared by every instance, not a copy; changes made by
        // callers affect the tracking.
        return SEALED_ENTITIES;
    }

    /** Convenience accessor for the MobEffect reference. */
    public static Holder<MobEffect> getImprisonmentEffect() {
        return TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);
    }

    // ========================================================================
    // ANALYST ENHANCEMENT
    // ========================================================================

    /**
     * Scans living entities in Perception range and accumulates analysis
     * points toward the analyzed state.
     *
     * Conditions:
     * - Wielder must be a player with a PerceptionEffect (range > 0)
     *   among the resolved effects
     *
     * Point accumulation:
     *   - Each call: +1 point per not yet analyzed entity in range
     *   - Targets with toggled ultimate skills: threshold = Analyst profile
     *     value (5 if absent)
     *   - Other targets: threshold = 1
     *   - At threshold: analyzed=true
     *
     * Data is stored in the player's persistent data.
     */
    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {
        // Only players can receive Info analysis
        if (!(wielder instanceof Player player)) return;
        // The player check comes first because analysis data lives in the player's persistent
        // data.
        if (wielder.level().isClientSide()) return;

        // Requires Perception among the resolved effects
        var perception = evaluation.resolvedEffects().get(SkillKeyword.PERCEPTION);
        // Only a PerceptionEffect instance counts; any other effect stored under PERCEPTION stops
        // the scan.
        if (!(perception instanceof PerceptionEffect pe)) return;

        int range = pe.getRange();
        if (range <= 0) return;

        // Scan for living entities in Perception range
        var level = wielder.level();
        // The box grows by range on every axis, so the scan area is a cube, not a sphere. Example:
        // range 10 reaches 10 blocks past each face of the wielder's box.
        var aabb = wielder.getBoundingBox().inflate(range);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e != wielder && e.isAlive());
        if (targets.isEmpty()) return;

        // Load analysis data from player persistent data
        CompoundTag analysisTag = getOrCreateAnalysisTag(player);
        // getCompound hands back a new detached compound when the key is absent, which is why both
        // sub-tags are put back before saving.
        CompoundTag pointsTag = analysisTag.getCompound(TAG_POINTS);
        CompoundTag analyzedTag = analysisTag.getCompound(TAG_ANALYZED);

        // Threshold for targets with ultimate skills: Analyst profile value
        int analystThreshold = evaluation.record().keywordProfile().getOrDefault(
                SkillKeyword.ANALYST, 0);
        // Default base threshold if Analyst keyword not in profile
        if (analystThreshold <= 0) {
            // A profile value of zero or below falls back to 5.
            analystThreshold = 5;
        }

        boolean modified = false;
        for (LivingEntity target : targets) {
            UUID targetId = target.getUUID();
            String key = targetId.toString();

            // Already analyzed — skip
            if (analyzedTag.getBoolean(key)) continue;

            // Accumulate analysis point
            int points = pointsTag.getInt(key) + 1;
            // One point per call per entity in range, so progress speed follows how often
            // onPerceptionTick runs.
            pointsTag.putInt(key, points);
            modified = true;

            // Targets with toggled ultimate skills need the Analyst threshold
            int targetThreshold = 1;
            List<UltimateSkillRecord> targetUltimates =
                    UltimateGenesisSystem.getToggledVessels(targetId);
            // The threshold is decided from the target's toggled vessels at each call. The primary
            // vessel from getVessel is not counted here, unlike the seal cost.
            if (!targetUltimates.isEmpty()) {
                targetThreshold = analystThreshold;
            }

            // Check if fully analyzed
            if (points >= targetThreshold) {
                analyzedTag.putBoolean(key, true);
            }
        }

        // Nothing is written when every entity in range was already analyzed.
        if (modified) {
            analysisTag.put(TAG_POINTS, pointsTag);
            analysisTag.put(TAG_ANALYZED, analyzedTag);
            saveAnalysisTag(player, analysisTag);
        }
    }

    /**
     * Check if a specific target has been analyzed by this analyst passive.
     */
    public static boolean isAnalyzed(LivingEntity wielder, LivingEntity target) {
        if (!(wielder instanceof Player player) || target == null) return false;
        CompoundTag tag = getAnalysisTag(player);
        // An empty tag means this player has no analysis data yet.
        if (tag.isEmpty()) return false;
        CompoundTag analyzedTag = tag.getCompound(TAG_ANALYZED);
        return analyzedTag.getBoolean(target.getUUID().toString());
    }

    /**
     * Get the current analysis point count for a specific target.
     */
    public static int getAnalysisPoints(LivingEntity wielder, LivingEntity target) {
        if (!(wielder instanceof Player player) || target == null) return 0;
        CompoundTag tag = getAnalysisTag(player);
        if (tag.isEmpty()) return 0;
        CompoundTag pointsTag = tag.getCompound(TAG_POINTS);
        return pointsTag.getInt(target.getUUID().toString());
    }

    // ---- NBT helpers for player persistent data ----

    private static CompoundTag getAnalysisTag(Player player) {
        // Read only: a missing tag is not created, so queries leave persistent data unchanged.
        if (player.getPersistentData().contains(TAG_ANALYSIS)) {
            return player.getPersistentData().getCompound(TAG_ANALYSIS);
        }
        return new CompoundTag();
    }

    private static CompoundTag getOrCreateAnalysisTag(Player player) {
        var persistentData = player.getPersistentData();
        if (persistentData.contains(TAG_ANALYSIS)) {
            return persistentData.getCompound(TAG_ANALYSIS);
        }
        CompoundTag tag = new CompoundTag();
        tag.put(TAG_POINTS, new CompoundTag());
        tag.put(TAG_ANALYZED, new CompoundTag());
        persistentData.put(TAG_ANALYSIS, tag);
        return tag;
    }

    private static void saveAnalysisTag(Player player, CompoundTag tag) {
        player.getPersistentData().put(TAG_ANALYSIS, tag);
    }

    /**
     * Clears all analysis data for a player.
     */
    public static void clearForPlayer(Player player) {
        // Drops points and analyzed flags for every target at once.
        player.getPersistentData().remove(TAG_ANALYSIS);
    }

    @Override
    public EmissionType getEmissionType() {
        return EmissionType.SELF;
    }

    @Override
    public String getOriginName() {
        return originName;
    }

    @Override
    public String getDisplayName() {
        return "Uriel, Lord of Oath";
    }

    @Override
    public String getDescription() {
        return "Constrict, contain, and cushion with absolute certainty";
    }

    @Override
    public boolean isGuard() {
        return true;
    }

}
