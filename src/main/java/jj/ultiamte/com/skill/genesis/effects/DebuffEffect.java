/*
 * Applies a group of harmful effects to a living target, and their strength grows with the tier,
 * which is also the threshold value reported for the keyword. Tier decides which effects are
 * added, along with their durations and amplifiers. Below tier 18, a target holding the
 * ABNORMAL_CONDITION_NULLIFICATION resistance gets much shorter timed durations. A null, dead or
 * dying target gets nothing.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import jj.ultiamte.com.registry.ModMobEffects;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class DebuffEffect implements ThresholdEffect {
    /**
     * -1 is MobEffectInstance's infinite duration. Durations are in ticks at 20 per second, so
     * 6000 is five minutes, 72000 one hour, 20 one second and 300 fifteen seconds.
     */
    private static final int PERMANENT = -1;
    private static final int T1_FULL = 6000;
    private static final int T1_NULLIFIED = 20;
    private static final int TN_FULL = 72000;
    private static final int TN_NULLIFIED = 300;

    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;

    public DebuffEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (target == null || target.isDeadOrDying()) return;

        // Nullification only shortens the shared durations from normalDuration; Decrepit and Rapid
        // Disintegration ignore it.
        boolean hasNullification = SkillUtils.hasSkill(target, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get());

        // === DECREPIT ===
        if (tier >= 20) {
            applyEffect(target, ModMobEffects.DECREPIT, 80);
        }

        // === NORMAL DURATIONS ===
        int normalDuration = normalDuration(tier, hasNullification);
        // A tier of 0 or below gives 0 and skips this group. For example, tier 10 without
        // nullification gives 72000 ticks, with Unpredictable at amplifier 1 and Resistance
        // Degrade at amplifier 1.
        if (normalDuration != 0) {
            applyEffect(target, TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), normalDuration);
            applyEffect(target, TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), normalDuration);
            applyEffect(target, ModMobEffects.UNPREDICTABLE, normalDuration, tier >= 9 ? 1 : 0);
            applyEffect(target, ModMobEffects.RESISTANCE_DEGRADE, normalDuration, resistanceAmplifier(tier));
            applyEffect(target, ModMobEffects.UNSTABLE, normalDuration);
        }

        // === RAPID DISINTEGRATION ===
        if (tier >= 9) {
            // Tiers 9 to 17 get 100 ticks; tier 18 and above never expire.
            int rdDuration = tier >= 18 ? PERMANENT : 100;
            applyEffect(target, ModMobEffects.RAPID_DISINTEGRATION, rdDuration);
        }

        // === DEGRADING HEALTH ===
        if (normalDuration != 0) {
            applyEffect(target, ModMobEffects.DEGRADING_HEALTH, normalDuration);
        }
    }

    @Override
    public boolean isActive() { return false; }

    @Override
    public SkillKeyword getSourceKeyword() { return keyword; }

    @Override
    public int getThresholdValue() { return tier; }

    @Override
    public String getAbilityId() { return abilityId; }

    private void applyEffect(LivingEntity target, Holder<MobEffect> effect, int duration) {
        applyEffect(target, effect, duration, 0);
    }

    private void applyEffect(LivingEntity target, Holder<MobEffect> effect, int duration, int amplifier) {
        // Each effect is added as not ambient, with particles shown.
        target.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true));
    }

    private int normalDuration(int tier, boolean hasNullification) {
        // Tier 18 and up is permanent whatever the resistance. For example, tier 1 gives 6000, or
        // 20 with nullification, and tiers 2 to 17 give 72000, or 300 with nullification.
        if (tier >= 18) return PERMANENT;
        if (tier >= 1) {
            if (hasNullification) return tier <= 1 ? T1_NULLIFIED : TN_NULLIFIED;
            return tier <= 1 ? T1_FULL : TN_FULL;
        }
        return 0;
    }

    private int resistanceAmplifier(int tier) {
        // Tiers 2 and below give 0, tiers 3 to 13 give 1, and tier 14 and up give 2.
        if (tier >= 14) return 2;
        if (tier >= 3) return 1;
        return 0;
    }
}
