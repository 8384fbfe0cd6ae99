package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class EnergyStealEffect implements ToggleEffect{
    
    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    /**
     * Per-instance map, unlike the static one in EnergyRegenEffect. A toggle set on one instance
     * is not seen by another instance for the same player.
     */
    private final Map<UUID, Boolean> toggleStates = new ConcurrentHashMap<>();

    public EnergyStealEffect(int thresholdValue, SkillKeyword keyword, String abilityId){
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public boolean isActive() {
        return false;
    }
    
    /**
     * Drains EP from the target on hit, based on the target's max EP.
     * 
     * T1  - steal 1% max EP
     * T3  - stolen EP is leeched to the wielder
     * T5  - toggled: extra 0.1% max EP drain
     * T8  - Lust Embracement for 600 ticks
     * T10 - steal 1.5%, permanent Lust Embracement (amplifier 1), toggled drain 0.6%
     * T15 - 2.5% max HP magic damage, toggled drain 0.75%
     * T20 - stolen EP raises max magicule and aura instead of normal gain
     */

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) {
            return;
        }
        if (wielder.level().isClientSide()) {
            return;
        }

        // Get target's EP
        IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        if (targetExistence == null) {
            return;
        }

        // Verify there is EP available to steal
        double maxEP = EnergyHelper.getMaxEP(target);
        // Returning here also skips Lust Embracement, HP damage and the toggled drain for targets
        // with no max EP.
        if (maxEP <= 0) {
            return;
        }

        // Only T10 and above steal 1.5%. T1 through T9 steal 1%.
        double stealPercent = thresholdValue >= 10 ? 0.015 : 0.01; // Higher steal percentage at T10+
        boolean leech = thresholdValue >= 3; // T3+ leeches stolen EP

        // When leeching, drainEnergy takes the percentage; otherwise an absolute amount
        double stealAmount = leech ? stealPercent : maxEP * stealPercent;

        // From T20 on, leech is always true.
        if (thresholdValue >= 20) {
            // T20: drain without normal gain; the stolen amount raises max magicule and aura instead
            EnergyHelper.drainEnergy(target, wielder, stealAmount, leech, EnergyHelper.DrainType.EP, EnergyHelper.GainType.NONE);

            // The amount is computed from the max EP read before the drain, not from what
            // drainEnergy actually removed. Example: 100,000 max EP gives 1,500.
            double actualStolen = leech ? maxEP * stealAmount : stealAmount;

            // Split the stolen amount into MP and aura growth
            IExistence wielderEx = TensuraStorages.getExistenceFrom(wielder);
            if (wielderEx != null) {
                double toMagicule;
                double toAura;
                    boolean isTDL = wielderEx.isTrueDemonLord();
                    boolean isTH = wielderEx.isTrueHero();
                    // True Demon Lord is checked first, so a wielder with both flags gets the 2/3
                    // magicule split.
                    toMagicule = isTDL ? actualStolen * 2.0 / 3.0 : isTH ? actualStolen / 3.0 : actualStolen * 0.5;
                    toAura = isTDL ? actualStolen / 3.0 : isTH ? actualStolen * 2.0 / 3.0 : actualStolen * 0.5;

                    // Raise max magicule and aura
                    double currentMaxMagicule = EnergyHelper.getMaxMagicule(wielder);
                    double currentMaxAura = EnergyHelper.getMaxAura(wielder);
                    EnergyHelper.setMaxMagicule(wielder, currentMaxMagicule + toMagicule);
                    EnergyHelper.setMaxAura(wielder, currentMaxAura + toAura);

                    // Track the gained amounts in persistent data
                    wielder.getPersistentData().putDouble("ultimate_energy_theft_temp_magicule", wielder.getPersistentData().getDouble("ultimate_energy_theft_temp_magicule") + toMagicule);
                    wielder.getPersistentData().putDouble("ultimate_energy_theft_temp_aura", wielder.getPersistentData().getDouble("ultimate_energy_theft_temp_aura") + toAura);
            }
            } else {
                //T1-T15
                EnergyHelper.GainType gain = leech ? EnergyHelper.GainType.NORMAL : EnergyHelper.GainType.NONE;
                // At T1 and T2, leech is false and gain is NONE, so the target loses the absolute
                // amount and the wielder gains nothing.
                EnergyHelper.drainEnergy(target, wielder, stealAmount, leech, EnergyHelper.DrainType.EP, gain);
            }
            // T8+: apply Lust Embracement
            if (thresholdValue >= 8) {
            // Integer.MAX_VALUE is used as a permanent duration. The effect is reapplied on every
            // hit.
            int painDuration = thresholdValue >= 10 ? Integer.MAX_VALUE : 600; // T10: permanent
            int painAmplifier = thresholdValue >= 10 ? 1 : 0;
            target.addEffect(new MobEffectInstance (TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT), painDuration, painAmplifier, false, true));
        }

            // T15+: 2.5% max HP magic damage
        if (thresholdValue >=15) {
            float maxHP = target.getMaxHealth();
            // Example: a target with 200 max HP takes 5 magic damage.
            float hpDamage = maxHP * 0.025f;
            if (hpDamage > 0) {
                target.hurt(target.damageSources().magic(), hpDamage);
            }
        }
        

        // Toggled: additional drain on each hit
        if (isToggled(wielder)) {
            // Extra drain per hit while toggled on: 0.1% from T5, 0.6% from T10, 0.75% from T15.
            // Below T5 no extra EP is drained.
            double flatDrainPercent;
            if (thresholdValue >= 15) {
                // T15: 0.75% of max pool
                flatDrainPercent = 0.0075;
            } else if (thresholdValue >= 10) {
                // T10: 0.6%
                flatDrainPercent = 0.006;
            } else if (thresholdValue >= 5) {
                // T5+: 0.1%
                flatDrainPercent = 0.001;
            } else {
                flatDrainPercent = 0.0;
            }

            if (flatDrainPercent > 0) {
                if (thresholdValue >= 20) {
                    // T20: drain without normal gain and raise max pools instead
                    EnergyHelper.drainEnergy(target, wielder, flatDrainPercent, true, EnergyHelper.DrainType.EP, EnergyHelper.GainType.NONE);
                    // Max EP is read after the drain above, unlike the untoggled T20 branch, which
                    // reads it before.
                    double toggleStolen = EnergyHelper.getMaxEP(target) * flatDrainPercent;

                    IExistence wielderEx = TensuraStorages.getExistenceFrom(wielder);
                    if (wielderEx != null) {
                        double toMagicule;
                        double toAura;
                        
                        boolean isTDL = wielderEx.isTrueDemonLord();
                        boolean isTH = wielderEx.isTrueHero();
                        toMagicule = isTDL ? toggleStolen * 2.0 / 3.0 : isTH ? toggleStolen / 3.0 : toggleStolen * 0.5;
                        toAura = isTDL ? toggleStolen / 3.0 : isTH ? toggleStolen * 2.0 / 3.0 : toggleStolen * 0.5;

                        // Add the max magicule or aura to the player
                        double currentMaxMagicule = EnergyHelper.getMaxMagicule(wielder);
                        double currentMaxAura = EnergyHelper.getMaxAura(wielder);
                        EnergyHelper.setMaxMagicule(wielder, currentMaxMagicule + toMagicule);
                        EnergyHelper.setMaxAura(wielder, currentMaxAura + toAura);

                        // Track the gained amounts in persistent data
                        wielder.getPersistentData().putDouble("ultimate_energy_theft_temp_magicule", 
                            wielder.getPersistentData().getDouble("ultimate_energy_theft_temp_magicule") + toMagicule);
                        wielder.getPersistentData().putDouble("ultimate_energy_theft_temp_aura", 
                            wielder.getPersistentData().getDouble("ultimate_energy_theft_temp_aura") + toAura);
                    }
                } else {
                    // Always leeches with normal gain, whatever the threshold, as long as it is
                    // below 20.
                    EnergyHelper.drainEnergy(target, wielder, flatDrainPercent, true, EnergyHelper.DrainType.EP, EnergyHelper.GainType.NORMAL);
                }
            }

            // Maintain lust if T8+ is active
            if (thresholdValue >= 8) {
                // Repeats the Lust Embracement applied above with the same duration and amplifier.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT), thresholdValue >= 10 ? Integer.MAX_VALUE : 600, thresholdValue >= 10 ? 1 : 0, false, true));
            }
        }
    }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder != null) {
            toggleStates.put(wielder.getUUID(), true);
        }
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder != null) {
            // Sets the entry to false rather than removing it, so the map keeps one entry per
            // wielder ever toggled.
            toggleStates.put(wielder.getUUID(), false);
        }
    }

    private boolean isToggled(LivingEntity wielder) {
        // A wielder with no entry counts as off.
        return toggleStates.getOrDefault(wielder.getUUID(), false);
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
