package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * EP Gain effect: when the player kills a target, they gain a multiple of the
 * victim's EP as max magicule and aura.
 *
 * Progression (multiplier of victim EP):
 *   T1  (1): 0.1
 *   T3  (3): 0.25
 *   T5  (5): 0.35
 *   T8  (8): 0.5
 *   T11 (11): 0.7
 *   T15 (15): 1.0 (also grants EP steal immunity)
 *   T20 (20): 5.0
 *
 * True Demon Lord: split 2/3 MP : 1/3 Aura
 * True Hero: split 1/3 MP : 2/3 Aura
 * Otherwise: split 50/50
 *
 * This is a one-shot kill-triggered effect, not a toggle/passive.
 */
public class EPGainEffect implements ThresholdEffect {

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    // Gain multiplier per threshold tier: T1=0 T3=1 T5=2 T8=3 T11=4 T15=5 T20=6
    private static final double[] GAIN_PERCENT = {0.1, 0.25, 0.35, 0.5, 0.7, 1.0, 5.0};

    public EPGainEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No-op at application time. Actual gain is triggered on kill via handleKill.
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

    /**
     * Called when the wielder kills a target. Awards EP gain based on
     * the victim's EP and the current gain threshold.
     */
    public static void handleKill(ServerPlayer killer, LivingEntity victim) {
        // Runs only once the victim is no longer alive, so a call on a living target grants
        // nothing.
        if (killer == null || victim == null || victim.isAlive()) return;

        UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(killer.getUUID());
        if (vessel == null) return;

        Map<SkillKeyword, Integer> profile = vessel.keywordProfile();

        // Check if EP gain is available
        int scaledValue = profile.getOrDefault(SkillKeyword.EP_GAIN, 0);
        // A missing EP_GAIN keyword counts as 0, and any value of 0 or below grants nothing.
        if (scaledValue <= 0) return;

        // Get victim's EP via TensuraStorages
        IExistence victimEx = TensuraStorages.getExistenceFrom(victim);
        if (victimEx == null) return;
        double targetEP = victimEx.getEP();
        // A victim with no EP yields no gain, so nothing is split or awarded.
        if (targetEP <= 0) return;

        // Determine threshold tier for percentage
        int tier = resolveTier(scaledValue);
        // scaledValue is already at least 1 here, so resolveTier returns at least 1 and this check
        // only repeats that bound.
        if (tier <= 0) return;

        double percent = percentForTier(tier);
        // Worked example: a victim with 10,000 EP at tier 8 gives 10,000 * 0.5 = 5,000 total gain.
        double totalGain = targetEP * percent;
        if (totalGain <= 0) return;

        // Determine vessel type from current existence state
        IExistence killerEx = TensuraStorages.getExistenceFrom(killer);
        // If both flags are set, the True Demon Lord split wins because it is tested first. A
        // killer with no existence gets the 50/50 split.
        boolean isTDL = killerEx != null && killerEx.isTrueDemonLord();
        boolean isTH = killerEx != null && killerEx.isTrueHero();

        // Split MP:Aura by vessel type
        double toMagicule, toAura;
        if (isTDL) {
            // Example: a gain of 3,000 becomes 2,000 max magicule and 1,000 max aura.
            toMagicule = totalGain * 2.0 / 3.0;
            toAura = totalGain * 1.0 / 3.0;
        } else if (isTH) {
            toMagicule = totalGain * 1.0 / 3.0;
            toAura = totalGain * 2.0 / 3.0;
        } else {
            toMagicule = totalGain * 0.5;
            toAura = totalGain * 0.5;
        }

        // Apply MP gain to the magicule max
        if (toMagicule > 0) {
            EnergyHelper.gainMagicule(killer, toMagicule, EnergyHelper.GainType.MAX);
        }
        // Apply Aura gain to the aura max
        if (toAura > 0) {
            EnergyHelper.gainAura(killer, toAura, EnergyHelper.GainType.MAX);
        }

        // T15+: EP steal immunity
        if (tier >= 15) {
            // The flag is written only on a kill at tier 15 or higher. Nothing in this class
            // clears it, and EPStealEffect reads it through hasEpStealImmunity.
            markEpStealImmunity(killer);
        }
    }

    private static int resolveTier(int scaledValue) {
        // Rounds down to the nearest tier, so 12 resolves to 11 and 19 to 15. Anything from 20 up
        // resolves to 20.
        if (scaledValue >= 20) return 20;
        if (scaledValue >= 15) return 15;
        if (scaledValue >= 11) return 11;
        if (scaledValue >= 8) return 8;
        if (scaledValue >= 5) return 5;
        if (scaledValue >= 3) return 3;
        if (scaledValue >= 1) return 1;
        return 0;
    }

    private static double percentForTier(int tier) {
        // Cases must match the exact values resolveTier returns, in the same order as
        // GAIN_PERCENT. Any other tier maps to 0.0, so no gain is awarded.
        return switch (tier) {
            case 1 -> GAIN_PERCENT[0];
            case 3 -> GAIN_PERCENT[1];
            case 5 -> GAIN_PERCENT[2];
            case 8 -> GAIN_PERCENT[3];
            case 11 -> GAIN_PERCENT[4];
            case 15 -> GAIN_PERCENT[5];
            case 20 -> GAIN_PERCENT[6];
            default -> 0.0;
        };
    }

    private static void markEpStealImmunity(ServerPlayer player) {
        // This key is shared with hasEpStealImmunity. Both must change together or the stored flag
        // stops being read.
        player.getPersistentData().putBoolean("ultimate_ep_steal_immune", true);
    }

    public static boolean hasEpStealImmunity(ServerPlayer player) {
        // Reads false when the key has never been written.
        return player.getPersistentData().getBoolean("ultimate_ep_steal_immune");
    }
}
