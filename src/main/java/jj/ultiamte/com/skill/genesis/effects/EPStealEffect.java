/*
 * Takes a share of a hit target's max EP and moves it from the target's EP to the wielder's EP.
 * The share is fixed once in the constructor from the threshold tier. applyTo does the whole
 * transfer on the server. It stops early if the target is dying, the EP steal game rule is off,
 * the target has no existence data, or the target has no EP left.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;

public class EPStealEffect implements ThresholdEffect{

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    private final double stealPercent;

    public EPStealEffect(int thresholdValue, SkillKeyword keyword, String abilityId){
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
        // Only the six listed tiers get their own rate. Any other threshold, such as 11 or 20,
        // falls back to the tier 1 rate of 0.0001.
        this.stealPercent = switch(thresholdValue) {
            case 1 -> 0.0001;   // T1  0.01%
            case 3 -> 0.00051;  // T3  0.051%
            case 5 -> 0.00091;  // T5  0.091%
            case 8 -> 0.001;    // T8  0.1%
            case 10 -> 0.00175; // T10 0.175%
            case 15 -> 0.0025;  // T15 0.25%
            default -> 0.0001;
        };
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Hits must land for the effect to apply. Strips a share of the target's max EP.
     * T1 – 0.01% instant strip
     * T3 – 0.051% instant strip
     * T5 – 0.091% instant strip
     * T8 – 0.1% instant strip
     * T10 – 0.175% instant strip
     * T15 – 0.25% instant strip
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) {
            return;
        }
        if (wielder.level().isClientSide()) {
            return;
        }
        GameRules gameRules = wielder.level().getGameRules();
        if (!gameRules.getBoolean(TensuraGameRules.EP_STEAL)) {
            return;
        }
        // EPGainEffect sets this persistent flag when a tier 15 or higher wielder kills. Players
        // carrying it lose nothing here.
        if (target instanceof ServerPlayer targetPlayer 
            && EPGainEffect.hasEpStealImmunity(targetPlayer)) {
            return;
        }
        IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        if (targetExistence == null) {
            return;
        }

        double targetEP = targetExistence.getEP();
        if (targetEP <= 0) {
            return;
        }
        double maxEP = EnergyHelper.getMaxEP(target);
        // The amount scales with max EP, not current EP. At tier 8, a target with 10000 max and
        // 6000 current EP gives 10000 × 0.001 = 10 and is left with 5990.
        double stealAmount = maxEP * stealPercent;
        if (stealAmount <= 0) {
            return;
        }

        // Clamped so the target's EP never drops below zero.
        double newTargetEP = Math.max(0, targetEP - stealAmount);
        targetExistence.setEP(newTargetEP);
        // The target is drained first, so the target loses EP even if the wielder has no existence
        // data.
        IExistence wielderExistence = TensuraStorages.getExistenceFrom(wielder);
        if (wielderExistence != null) {
            double currentEP = wielderExistence.getEP();
            wielderExistence.setEP(currentEP + stealAmount);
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
