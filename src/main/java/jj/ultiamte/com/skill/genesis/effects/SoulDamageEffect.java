/*
 * Deals spiritual damage to a hit target on the server, sized by threshold value; higher values
 * add a lasting effect and a regeneration lockout. The damage is reduced only when the target is a
 * player whose toggle is recorded as on in this instance's map. The reduction comes from the
 * highest soul-damage keyword value of at least 8 among that player's toggled vessels in
 * UltimateGenesisSystem. onToggleOn and onToggleOff write that map, so a target's toggle counts
 * only if it went through this same effect instance.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Deals per-tier spiritual damage on hit. A player target whose reduction
 * toggle is on takes less damage, based on the highest soul-damage tier among
 * their toggled vessels.
 *
 * <p>Tier 8 (value 8): hit deals 1000, reduction 20%.
 * Tier 11 (value 11): hit deals 1400, reduction 20%.
 * Tier 15 (value 15): hit deals 2000, reduction 50%, applies LUST_EMBRACEMENT for 60 seconds.
 * Tier 18 (value 18): hit deals 5000, reduction 90%, permanent LUST_EMBRACEMENT.
 * Tier 20 (value 20): hit deals 10000, reduction 90%, strips regeneration effects.
 */
public class SoulDamageEffect implements ToggleEffect {

    /**
     * This is the minimum value for the effect to report active, and also for a vessel's keyword
     * value to count toward reduction.
     */
    private static final int SOUL_DAMAGE_TIER = 8;

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;
    /**
     * Per-player toggle flags keyed by UUID, where an absent entry reads as off.
     */
    private final Map<UUID, Boolean> toggleStates = new ConcurrentHashMap<>();

    public SoulDamageEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public boolean isActive() {
        return this.thresholdValue >= SOUL_DAMAGE_TIER;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) return;
        if (wielder.level().isClientSide()) return;

        float damage = (float) soulDamage(this.thresholdValue);
        float reduction = (float) getSoulDamageReduction(target);
        // For example, value 15 deals 2000, and if the target's highest toggled vessel is 18 the
        // reduction is 0.9, so the hit lands for 200.
        float actualDamage = reduction > 0 ? damage * (1f - reduction) : damage;

        TensuraDamageHelper.directSpiritualHurt(target, wielder, actualDamage);

        // T15: apply LUST_EMBRACEMENT
        if (this.thresholdValue >= 15) {
            // Values 15 to 17 give 1200 ticks at amplifier 1, while 18 and above use
            // Integer.MAX_VALUE as the duration with amplifier 2. The two booleans make the
            // instance non-ambient and visible.
            int painDuration = this.thresholdValue >= 18 ? Integer.MAX_VALUE : 1200; // 60 seconds or permanent
            int painAmplifier = this.thresholdValue >= 18 ? 2 : 1;
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT),
                    painDuration, painAmplifier, false, true));
        }

        // T20: remove all regeneration + block temporarily
        if (this.thresholdValue >= 20) {
            // The lockout lasts 300 ticks from the current game time.
            removeAllRegeneration(target, 300);
        }
    }

    private void removeAllRegeneration(LivingEntity entity, int durationTicks) {
        // Matches are beneficial effects whose lowercased description id contains regen. They are
        // collected into a list first, so removeEffect is not called while the active-effect
        // collection is still being streamed.
        entity.getActiveEffects().stream().filter(effectInstance -> {
            MobEffect effect = effectInstance.getEffect().value();
            return effect.isBeneficial() && (
                    effect.getDescriptionId().toLowerCase().contains("regen")
                    || effect.getDescriptionId().toLowerCase().contains("regeneration"));
        }).map(MobEffectInstance::getEffect).toList().forEach(entity::removeEffect);
        // Stores the end tick, so game time 5000 plus 300 stores 5300. This class only writes the
        // key and never reads it back.
        entity.getPersistentData().putLong("ultimate_no_regen_until",
                entity.level().getGameTime() + durationTicks);
    }

    /**
     * Brackets are checked from highest down, so any value maps to the largest bracket it reaches,
     * e.g. 12 gives 1400 and 0 gives 100.
     */
    private double soulDamage(int tier) {
        if (tier >= 20) return 10000.0;
        if (tier >= 18) return 5000.0;
        if (tier >= 15) return 2000.0;
        if (tier >= 11) return 1400.0;
        if (tier >= 8) return 1000.0;
        if (tier >= 5) return 700.0;
        if (tier >= 3) return 450.0;
        return 100.0;
    }

    /**
     * Uses the same top-down ladder, where values below 8 give no reduction, e.g. 20 gives 0.9 and
     * 14 gives 0.2.
     */
    private double reductionForTier(int tier) {
        if (tier >= 18) return 0.9;
        if (tier >= 15) return 0.5;
        if (tier >= 11) return 0.2;
        if (tier >= 8) return 0.2;
        return 0.0;
    }

    private double getSoulDamageReduction(LivingEntity entity) {
        if (entity instanceof Player player) {
            UUID playerId = player.getUUID();
            // Non-players, and players whose toggle is off or was never recorded, get no
            // reduction.
            if (!toggleStates.getOrDefault(playerId, false)) {
                return 0.0;
            }
            List<UltimateSkillRecord> toggledVessels = UltimateGenesisSystem.getToggledVessels(playerId);
            int highestTier = 0;
            for (var vessel : toggledVessels) {
                Integer kwValue = vessel.keywordProfile().get(SkillKeyword.SOUL_DAMAGE);
                // Vessels without the soul-damage keyword or with a value below 8 are ignored. If
                // none qualify, highestTier stays 0 and the reduction is 0.
                if (kwValue != null && kwValue >= SOUL_DAMAGE_TIER) {
                    highestTier = Math.max(highestTier, kwValue);
                }
            }
            return reductionForTier(highestTier);
        }
        return 0.0;
    }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        // Null wielders are ignored. Toggling off stores false instead of removing the entry.
        if (wielder != null) toggleStates.put(wielder.getUUID(), true);
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder != null) toggleStates.put(wielder.getUUID(), false);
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
