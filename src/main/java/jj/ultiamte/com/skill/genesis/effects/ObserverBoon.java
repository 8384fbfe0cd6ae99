/*
 * Tracks, per player, how long each nearby living entity has been observed, and marks it analysed
 * and later permanent based on its skill category and the wielder's ANALYST level. On each server
 * perception tick, onPerceptionTick takes the range from the resolved PERCEPTION effect and
 * classifies every live entity inside that box. For each target it advances the stored progress
 * and applies all resolved threshold effects. It then prunes entries for targets that are out of
 * range. All state lives under one compound in the player's persistent data, keyed by target UUID
 * string, and getDodgeChance and clearAnalysis read or wipe that same storage.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Quetzalcoatl, Lord of Sight — Observer's Boon implementation.
 *
 * Analysis threshold categories:
 * - NONE target       → 1 tick
 * - Unique Skill      → 1 tick
 * - Ultimate Skill    → thresholds based on ANALYST level:
 *     No ANALYST      → 18000 ticks (15 min)
 *     ANALYST 1       → 12000 ticks (10 min)
 *     ANALYST 3       → 6000 ticks (5 min)
 *     ANALYST 5       → 3600 ticks (3 min)
 *     ANALYST 8       → 1200 ticks (1 min)
 *     ANALYST 10      → 1 tick
 *
 * Without ANALYST, non-permanent targets outside perception range are discarded;
 * targets without skills are discarded outside perception range in any case.
 */
public class ObserverBoon implements Boon {
    private final String originName;
    /**
     * Used only by findHighestPerception, which searches the registry rather than the evaluation.
     */
    private final AbilityRegistry registry;

    /**
     * Dodge fraction returned for any analysed target.
     */
    private static final double MAX_BASE_DODGE = 1.0;
    /**
     * Layout: this compound holds an entries compound that maps each UUID string to a per-target
     * compound with category, ultimate count, progress, analysed and permanent fields.
     */
    private static final String TAG_OBSERVER = "observer_analysis";
    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_CATEGORY = "cat";
    private static final String TAG_ULT_COUNT = "ult";
    private static final String TAG_PROGRESS = "prog";
    private static final String TAG_ANALYSED = "done";
    private static final String TAG_PERMANENT = "perm";

    /**
     * Progress grows by one for each onPerceptionTick call that finds the target in range, so
     * these thresholds count such calls.
     */
    private static final int INSTANT = 1;
    private static final int TICKS_BASE = 18000;
    private static final int TICKS_L1 = 12000;
    private static final int TICKS_L3 = 6000;
    private static final int TICKS_L5 = 3600;
    private static final int TICKS_L8 = 1200;
    private static final int TICKS_L10 = 1;

    public ObserverBoon(String originName, AbilityRegistry registry) {
        this.originName = originName;
        this.registry = registry;
    }

    @Override
    public boolean isActive() { return false; } // Passive only

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) { /* passive only */ }

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {
        // Analysis is stored only for players, and only on the server side.
        if (!(wielder instanceof Player player)) return;
        if (wielder.level().isClientSide()) return;

        // ── Observer-specific: target tracking for analysis Boon ──
        if (!(evaluation.resolvedEffects().get(SkillKeyword.PERCEPTION) instanceof PerceptionEffect perception)) return;

        int range = perception.getRange();
        // A zero or negative range also skips the pruning below.
        if (range <= 0) return;

        int analystLevel = evaluation.record().keywordProfile().getOrDefault(SkillKeyword.ANALYST, 0);
        Level level = wielder.level();
        // Inflating the bounding box by the range in every direction gives a box, not a sphere,
        // measured from the wielder's edges.
        AABB aabb = wielder.getBoundingBox().inflate(range);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e != wielder && e.isAlive());

        CompoundTag tag = getOrCreateTag(player);
        CompoundTag entries = tag.getCompound(TAG_ENTRIES);
        boolean modified = false;

        // Collects the keys of targets seen in this call, so pruning can spare them.
        Set<String> inRangeKeys = new HashSet<>();

        for (LivingEntity target : targets) {
            UUID targetId = target.getUUID();
            String key = targetId.toString();
            inRangeKeys.add(key);

            // Ultimate takes precedence, so an entity with both ultimate and unique skills is
            // classed ULTIMATE.
            int ultCount = countUltimateSkills(target);
            boolean hasUniques = hasUniqueSkills(target);
            String category;
            if (ultCount > 0) category = "ULTIMATE";
            else if (hasUniques) category = "UNIQUE";
            else category = "NONE";

            boolean isNew = false;
            CompoundTag entry;
            if (entries.contains(key)) {
                entry = entries.getCompound(key);
                int storedUltCount = entry.getInt(TAG_ULT_COUNT);
                String storedCat = entry.getString(TAG_CATEGORY);
                // A change of category or a higher ultimate count restarts analysis, but a lower
                // count does not: a stored count of 2 with a current count of 1 keeps progress,
                // while a current count of 3 resets it.
                if (!storedCat.equals(category) || storedUltCount < ultCount) {
                    entry.putInt(TAG_PROGRESS, 0);
                    entry.putBoolean(TAG_ANALYSED, false);
                    entry.putBoolean(TAG_PERMANENT, false);
                }
            } else {
                entry = new CompoundTag();
                isNew = true;
            }

            // Category and count are refreshed every call, so a lower count becomes the new
            // baseline for later comparisons.
            entry.putString(TAG_CATEGORY, category);
            entry.putInt(TAG_ULT_COUNT, ultCount);
            // Only new entries need inserting, because existing ones were fetched from the entries
            // map.
            if (isNew) {
                entry.putInt(TAG_PROGRESS, 0);
                entry.putBoolean(TAG_ANALYSED, false);
                entry.putBoolean(TAG_PERMANENT, false);
                entries.put(key, entry);
            }

            // A permanent entry stops counting and also skips the threshold effects and the
            // mastery grant below.
            if (entry.getBoolean(TAG_PERMANENT)) continue;

            int progress = entry.getInt(TAG_PROGRESS) + 1;
            entry.putInt(TAG_PROGRESS, progress);
            modified = true;

            // For example, an ULTIMATE target under ANALYST 4 falls into the level-3 band and
            // needs 6000 calls, so it is analysed when progress reaches 6000.
            int threshold = getAnalysisThreshold(category, analystLevel);
            if (progress >= threshold && !entry.getBoolean(TAG_ANALYSED)) {
                entry.putBoolean(TAG_ANALYSED, true);
            }

            // NONE targets always become permanent once analysed, while UNIQUE and ULTIMATE
            // targets need ANALYST 1 or higher. With no ANALYST, those two categories stay
            // non-permanent and are therefore prunable.
            if (entry.getBoolean(TAG_ANALYSED)) {
                if ("NONE".equals(category)) {
                    entry.putBoolean(TAG_PERMANENT, true);
                } else if ("UNIQUE".equals(category) && analystLevel >= 1) {
                    entry.putBoolean(TAG_PERMANENT, true);
                } else if ("ULTIMATE".equals(category) && analystLevel >= 1) {
                    // This equals the analysis threshold for ULTIMATE, so with ANALYST the target
                    // becomes permanent in the same call that analyses it.
                    int permThreshold = getUltimatePermanentThreshold(analystLevel);
                    if (progress >= permThreshold) {
                        entry.putBoolean(TAG_PERMANENT, true);
                    }
                }
            }

            // Apply all keyword threshold effects to this in-range target
            for (ThresholdEffect effect : evaluation.resolvedEffects().values()) {
                // Every resolved effect, PERCEPTION included, is applied to each non-permanent
                // in-range target on every call.
                effect.applyTo(wielder, target);
            }

            // Ultimate Implantation Mastery
            UltimateVesselSkill.grantMasteryForUltimateActivation(wielder);
        }

        // Out of range: targets without skills go (they are analysed again at once),
        // and without ANALYST every non-permanent target
        List<String> toRemove = new ArrayList<>();
        // Keys are gathered first and removed after the loop, so the map is not changed while its
        // keys are iterated.
        for (String key : entries.getAllKeys()) {
            CompoundTag entry = entries.getCompound(key);
            // The && binds tighter than ||, so an entry is prunable if it is NONE, or if there is
            // no ANALYST and it is not permanent. For example, under ANALYST 0 an analysed UNIQUE
            // target that leaves range is dropped and restarts from zero when it returns.
            boolean prunable = "NONE".equals(entry.getString(TAG_CATEGORY))
                    || analystLevel < 1 && !entry.getBoolean(TAG_PERMANENT);
            if (prunable && !inRangeKeys.contains(key)) {
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            entries.remove(key);
            modified = true;
        }

        // The compound is written back only when progress advanced or an entry was removed.
        if (modified) {
            tag.put(TAG_ENTRIES, entries);
            saveTag(player, tag);
        }
    }

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) { /* no modifications */ }

    @Override
    public EmissionType getEmissionType() { return EmissionType.NONE; }

    @Override
    public boolean isGuard() { return false; }

    @Override
    public String getOriginName() { return originName; }

    @Override
    public String getDisplayName() { return "Quetzalcoatl, Lord of Sight"; }

    @Override
    public String getDescription() { return "See and anticipate all. Nothing shall escape your sight."; }

    // ── Accessors ──

    public PerceptionEffect findHighestPerception() {
        PerceptionEffect best = null;
        // Starting at -1 accepts any threshold of zero or more, and on a tie the first effect
        // found in registry iteration order is kept.
        int bestValue = -1;
        for (var entry : registry.getAllThresholds().entrySet()) {
            if (entry.getKey().keyword() == SkillKeyword.PERCEPTION) {
                ThresholdEffect effect = entry.getValue();
                if (effect instanceof PerceptionEffect pe && pe.getThresholdValue() > bestValue) {
                    bestValue = pe.getThresholdValue();
                    best = pe;
                }
            }
        }
        return best;
    }

    public int getPerceptionRange() {
        PerceptionEffect pe = findHighestPerception();
        // Returns 0 when the registry has no PERCEPTION effect.
        return pe != null ? pe.getRange() : 0;
    }

    public double getDodgeChance(LivingEntity wielder, LivingEntity target) {
        if (target == null || !(wielder instanceof Player player)) return 0.0;
        CompoundTag tag = getTag(player);
        // getTag returns an unattached empty compound when nothing is stored, so a player with no
        // analysis data gets 0 here.
        if (tag.isEmpty()) return 0.0;
        CompoundTag entries = tag.getCompound(TAG_ENTRIES);
        String key = target.getUUID().toString();
        if (!entries.contains(key)) return 0.0;
        CompoundTag entry = entries.getCompound(key);
        // The analysed flag decides the result, not permanence, and a pruned target reads 0
        // because its entry is gone.
        return entry.getBoolean(TAG_ANALYSED) ? MAX_BASE_DODGE : 0.0;
    }

    public boolean canDodgeBeIgnored() { return false; }

    public boolean isTargetTracked(LivingEntity target) { return false; }

    /**
     * Drops the whole analysis compound, which the next perception tick recreates empty.
     */
    public void clearAnalysis(Player player) { player.getPersistentData().remove(TAG_OBSERVER); }

    // ── Helpers ──

    private static int getAnalysisThreshold(String category, int analystLevel) {
        // NONE and UNIQUE targets reach a threshold of 1 on their first in-range call, because
        // progress is already 1 by then.
        return switch (category) {
            case "NONE" -> INSTANT;
            case "UNIQUE" -> INSTANT;
            case "ULTIMATE" -> getUltimatePermanentThreshold(analystLevel);
            default -> INSTANT;
        };
    }

    private static int getUltimatePermanentThreshold(int analystLevel) {
        // Levels between bands fall to the lower band: level 7 gives 3600, and level 0 or below
        // gives 18000.
        if (analystLevel >= 10) return TICKS_L10;
        if (analystLevel >= 8) return TICKS_L8;
        if (analystLevel >= 5) return TICKS_L5;
        if (analystLevel >= 3) return TICKS_L3;
        if (analystLevel >= 1) return TICKS_L1;
        return TICKS_BASE;
    }

    private static int countUltimateSkills(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage == null) return 0;
        int count = 0;
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            // Temporary skills are ignored here and in hasUniqueSkills, so they never change a
            // target's category.
            if (inst.isTemporarySkill()) continue;
            ManasSkill skill = inst.getSkill();
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.ULTIMATE) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasUniqueSkills(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage == null) return false;
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            if (inst.isTemporarySkill()) continue;
            ManasSkill skill = inst.getSkill();
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only access: when nothing is stored, the returned compound is not attached to the
     * player.
     */
    private static CompoundTag getTag(Player player) {
        if (player.getPersistentData().contains(TAG_OBSERVER)) {
            return player.getPersistentData().getCompound(TAG_OBSERVER);
        }
        return new CompoundTag();
    }

    /**
     * The new compound is attached with an empty entries child, so later reads in the same call
     * find it.
     */
    private static CompoundTag getOrCreateTag(Player player) {
        CompoundTag persistentData = player.getPersistentData();
        if (persistentData.contains(TAG_OBSERVER)) {
            return persistentData.getCompound(TAG_OBSERVER);
        }
        CompoundTag tag = new CompoundTag();
        tag.put(TAG_ENTRIES, new CompoundTag());
        persistentData.put(TAG_OBSERVER, tag);
        return tag;
    }

    private static void saveTag(Player player, CompoundTag tag) {
        player.getPersistentData().put(TAG_OBSERVER, tag);
    }
}
