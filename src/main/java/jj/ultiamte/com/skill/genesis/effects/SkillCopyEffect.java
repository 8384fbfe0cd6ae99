/*
 * Copies skills from a hit target to the wielder on the server. Each copy starts at half of its
 * maximum mastery, and the source instance's remove time is passed on to learnSkill. applyTo first
 * resolves both entities' skill storages. Threshold value 1 takes one random extra, common or
 * magic skill behind a per-wielder cooldown. Every other value copies all such skills, then for
 * values 5 to 10 and 12 or more adds one random unique skill. The static cooldown map is shared by
 * every instance and keyed only by the wielder UUID.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.data.TensuraSkillTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * Copies skills from the target on hit. Copied skills are seeded at 50% mastery.
 *
 * <ul>
 *   <li>Value 1: copy a single random extra/common/magic skill from the target,
 *       gated by a 400-tick (20-second) cooldown.</li>
 *   <li>Any other value: copy ALL extra/common/magic skills from the target.</li>
 *   <li>Value 5-10: additionally copy one random unique skill (marked unevolvable).</li>
 *   <li>Value &gt;= 12: additionally copy one random unique skill. At value 12 the
 *       copied skill is also marked unevolvable.</li>
 * </ul>
 */
public class SkillCopyEffect implements ThresholdEffect {

    /** 20 seconds at 20 TPS. */
    private static final long COOLDOWN_TICKS = 400L;

    /** Per-wielder last-use game tick for the cooldown. */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * The threshold value picks the copy mode in applyTo: 1 gives the single cooldown-gated copy,
     * anything else the bulk copy, and 5 to 10 or 12 and up also copy a unique skill.
     */
    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    public SkillCopyEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    /**
     * Returns false unconditionally, so this effect does its work only when applyTo is called on a
     * hit.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) return;
        // Skill changes are made only on the server side, and client-side calls return before
        // touching any storage.
        if (wielder.level().isClientSide()) return;

        SkillStorage wielderStorage = SkillAPI.getSkillsFrom(wielder);
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        // If either entity has no skill storage, nothing is copied and no cooldown is recorded.
        if (wielderStorage == null || targetStorage == null) return;

        if (this.thresholdValue == 1) {
            // Cooldown gate — fires before any skill filtering.
            UUID wielderId = wielder.getUUID();
            long gameTime = wielder.level().getGameTime();
            Long lastUse = COOLDOWNS.get(wielderId);
            // Compares game ticks, so with a last use at tick 1000 any hit before tick 1400
            // returns. The stamp is written before any candidate is checked, so a hit that finds
            // nothing to copy still starts a new 400-tick wait.
            if (lastUse != null && gameTime - lastUse < COOLDOWN_TICKS) return;
            COOLDOWNS.put(wielderId, gameTime);

            List<ManasSkillInstance> candidates = new ArrayList<>();
            for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
                // Temporary skills and instances with negative mastery are never copied, in this
                // branch or in the ones below.
                if (inst.isTemporarySkill()) continue;
                if (inst.getMastery() < 0.0) continue;
                if (inst.is(TensuraSkillTags.EXTRA_SKILLS)
                        || inst.is(TensuraSkillTags.COMMON_SKILLS)
                        || inst.is(TensuraSkillTags.MAGIC)) {
                    candidates.add(inst);
                }
            }
            if (candidates.isEmpty()) return;
            // The random index comes from the target's random source and runs from 0 to the
            // candidate count minus one.
            ManasSkillInstance picked = candidates.get(target.getRandom().nextInt(candidates.size()));
            ManasSkill skill = picked.getSkill();
            if (skill == null) return;
            // If the wielder already owns the picked skill, the hit ends without trying another
            // candidate, and the cooldown stays consumed.
            if (wielderStorage.getSkill(skill).isPresent()) return;

            TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
            // Mastery is seeded at half the new instance's maximum, so a maximum of 100 gives 50.
            newInstance.setMastery(newInstance.getMaxMastery() * 0.5);
            // The level-up sound below plays only when learnSkill reports that the skill was
            // actually learned.
            boolean learned = SkillHelper.learnSkill(wielder, newInstance, picked.getRemoveTime());
            if (learned) {
                wielder.level().playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                        SoundEvents.PLAYER_LEVELUP, wielder.getSoundSource(), 1.0f, 1.0f);
            }
            // Value 1 stops here and never reaches the bulk or unique copying below.
            return;
        }

        // Bulk-copy all extra/common/magic skills.
        List<ManasSkillInstance> nonUnique = new ArrayList<>();
        for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
            if (inst.isTemporarySkill()) continue;
            if (inst.getMastery() < 0.0) continue;
            if (inst.is(TensuraSkillTags.EXTRA_SKILLS)
                    || inst.is(TensuraSkillTags.COMMON_SKILLS)
                    || inst.is(TensuraSkillTags.MAGIC)) {
                nonUnique.add(inst);
            }
        }
        // Each eligible skill is learned in turn. Null or already-owned skills are skipped rather
        // than ending the loop, so one hit can learn several skills and play several sounds.
        for (ManasSkillInstance inst : nonUnique) {
            ManasSkill skill = inst.getSkill();
            if (skill == null || wielderStorage.getSkill(skill).isPresent()) continue;
            TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
            newInstance.setMastery(newInstance.getMaxMastery() * 0.5);
            boolean learned = SkillHelper.learnSkill(wielder, newInstance, inst.getRemoveTime());
            if (learned) {
                wielder.level().playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                        SoundEvents.PLAYER_LEVELUP, wielder.getSoundSource(), 1.0f, 1.0f);
            }
        }

        // Higher tiers: unique-skill copying.
        if (this.thresholdValue >= 5) {
            // Unique candidates pass the same temporary and mastery filters but are chosen by the
            // unique-skill tag alone.
            List<ManasSkillInstance> uniques = new ArrayList<>();
            for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
                if (inst.isTemporarySkill()) continue;
                if (inst.getMastery() < 0.0) continue;
                if (inst.is(TensuraSkillTags.UNIQUE_SKILLS)) {
                    uniques.add(inst);
                }
            }
            // Value 11 matches neither branch, so it copies no unique skill even though it passed
            // the outer check.
            if (this.thresholdValue >= 5 && this.thresholdValue <= 10) {
                // Unique skills, marked unevolvable.
                if (uniques.isEmpty()) return;
                ManasSkillInstance picked = uniques.get(target.getRandom().nextInt(uniques.size()));
                ManasSkill skill = picked.getSkill();
                // An empty unique list or an already-owned pick returns here, after the bulk copy
                // above has already run.
                if (skill == null || wielderStorage.getSkill(skill).isPresent()) return;
                TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
                newInstance.setMastery(newInstance.getMaxMastery() * 0.5);
                // The unevolvable flag is written into the instance tag before learning, so it is
                // part of the instance passed to learnSkill.
                newInstance.getOrCreateTag().putBoolean("unevolvable", true);
                boolean learned = SkillHelper.learnSkill(wielder, newInstance, picked.getRemoveTime());
                if (learned) {
                    wielder.level().playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                            SoundEvents.PLAYER_LEVELUP, wielder.getSoundSource(), 1.0f, 1.0f);
                }
            } else if (this.thresholdValue >= 12) {
                // Unique skills. At value 12 the copied skill is also unevolvable.
                if (uniques.isEmpty()) return;
                ManasSkillInstance picked = uniques.get(target.getRandom().nextInt(uniques.size()));
                ManasSkill skill = picked.getSkill();
                if (skill == null || wielderStorage.getSkill(skill).isPresent()) return;
                TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
                newInstance.setMastery(newInstance.getMaxMastery() * 0.5);
                // Inside this branch the check holds only at exactly 12, so values above 12 copy
                // the unique skill without the unevolvable flag.
                if (this.thresholdValue <= 12) {
                    newInstance.getOrCreateTag().putBoolean("unevolvable", true);
                }
                boolean learned = SkillHelper.learnSkill(wielder, newInstance, picked.getRemoveTime());
                if (learned) {
                    wielder.level().playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                            SoundEvents.PLAYER_LEVELUP, wielder.getSoundSource(), 1.0f, 1.0f);
                }
            }
        }
    }

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }
}
