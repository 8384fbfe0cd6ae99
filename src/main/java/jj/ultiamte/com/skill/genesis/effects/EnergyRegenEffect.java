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

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Passive Energy Regeneration effect: regenerates a share of max magicule on each regen tick while toggled on.
 *
 * Progression:
 *  T1  (1): 1% magicule regen
 *  T3  (3): 2% regen, also regenerates aura
 *  T5  (5): 3% regen, can overflow up to 150% of max, +50 melee damage while overflowing
 *  T8  (8): 4% regen, +100 melee damage, anti energy theft poison
 *  T11 (11): 5% regen, +300 melee damage
 *  T15 (15): 6% regen, +500 melee damage
 *
 * Toggle once to enable, toggle again to disable.
 */
public class EnergyRegenEffect implements ToggleEffect {

    // Marker for attribute modifier to allow removal
    private static final ResourceLocation MELEE_BOOST_ID = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "energy_regen_melee");

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    // Share of max magicule restored per regen tick
    private final double regenPercent;

    // T3+: Dual Pool - regenerates AURA too
    private final boolean regenAura;

    // T5+: Outer Pool / Regen over max
    private final boolean canOverflow;

    // T5+: Melee damage boost while overflowing
    private final double meleeDamageBonus;

    // T8+: Anti energy theft
    private final boolean antiTheftPoison;

    /**
     * Static map, so toggle state is shared by every instance and keyed only by entity UUID. It
     * lives in memory only, and entries are set to false rather than removed.
     */
    private static final Map<UUID, Boolean> toggleStates = new ConcurrentHashMap<>();

    public EnergyRegenEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Only the listed thresholds are matched. Any other value behaves like T1: 1% regen, no
        // aura regen, no overflow, and no melee bonus or anti-theft.
        this.regenPercent = switch(thresholdValue) {
            case 1 -> 0.01;
            case 3 -> 0.02;
            case 5 -> 0.03;
            case 8 -> 0.04;
            case 11 -> 0.05;
            case 15 -> 0.06;
            default -> 0.01;
        };

        this.regenAura = switch(thresholdValue) {
            case 3, 5, 8, 11, 15 -> true;
            default -> false;
        };

        this.canOverflow = switch(thresholdValue) {
            case 5, 8, 11, 15 -> true;
            default -> false;
        };

        this.meleeDamageBonus = switch(thresholdValue) {
            case 1, 3 -> 0.0;
            case 5 -> 50.0;    // Outer boost
            case 8 -> 100.0;      //Implosion
            case 11 -> 300.0;   // Singularity boost
            case 15 -> 500.0;      // Genesis pool boost
            default -> 0.0;
        };

        this.antiTheftPoison = switch(thresholdValue) {
            case 8, 11, 15 -> true;
            default -> false;
        };
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * No-op at application time. Regen tick is handled by tickRegen.
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {

    }

    /**
     * Each call is one regen tick, so the caller's call rate sets the regen speed. Example: at T5
     * with 10,000 max magicule, each tick adds 300 up to a cap of 15,000.
     */
    public static void tickRegen(LivingEntity wielder, EnergyRegenEffect effect) {
        // Runs on the server only, and only while this wielder's toggle is on.
        if (wielder == null || wielder.level().isClientSide()) return;
        if (!isToggled(wielder.getUUID())) return;

        IExistence existence = TensuraStorages.getExistenceFrom(wielder);
        if (existence == null) return;

        double maxMagicule = EnergyHelper.getMaxMagicule(wielder);
        double currentMagicule = existence.getMagicule();

        double regenAmount = maxMagicule * effect.regenPercent;

        if (effect.canOverflow) {
            // Allow regen over max
            // Cap at 150% of max
            double overflowCap = maxMagicule * 1.5;
            // Math.min also lowers a value already above the cap back down to it, so a pool above
            // 150% of max is reduced on the next tick.
            existence.setMagicule(Math.min(currentMagicule + regenAmount, overflowCap));
        } else {
            // Without overflow, any magicule above max is pulled back down to max.
            existence.setMagicule(Math.min(currentMagicule + regenAmount, maxMagicule));
        }

        // T3+ (Dual Pool): also regenerate AURA
        if (effect.regenAura) {
            double maxAura = EnergyHelper.getMaxAura(wielder);
            double currentAura = existence.getAura();
            double auraRegen = maxAura * effect.regenPercent;
            if (effect.canOverflow) {
                double overflowCap = maxAura * 1.5;
                existence.setAura(Math.min(currentAura + auraRegen, overflowCap));
            } else {
                existence.setAura(Math.min(currentAura + auraRegen, maxAura));
            }
        }

        // Melee damage boost when at the overflow cap
        if (effect.canOverflow && effect.meleeDamageBonus > 0) {
            // Re-check after regen applied
            double currentAfterRegen = existence.getMagicule();
            // Counts as overflowing only when magicule has reached the full 150% cap, not merely
            // above max.
            boolean overflowing = currentAfterRegen >= maxMagicule * 1.5;

            AttributeInstance attackDmg = wielder.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attackDmg != null) {
                // The modifier is found by MELEE_BOOST_ID, so this check keeps it from being added
                // twice across ticks.
                AttributeModifier existing = attackDmg.getModifier(MELEE_BOOST_ID);
                if (overflowing && existing == null) {
                    // not saved: the toggle that would remove it is not saved either
                    attackDmg.addTransientModifier(new AttributeModifier(
                            MELEE_BOOST_ID, effect.meleeDamageBonus,
                            AttributeModifier.Operation.ADD_VALUE
                    ));
                } else if (!overflowing && existing != null) {
                    attackDmg.removeModifier(existing);
                }
            }
        }
    }

    /**
     * Called externally when someone tries to steal this wielder's energy.
     * If wielder has T8+ anti-theft, the thief gets Magicule Poison.
     */
    public static void onEnergyStolen(LivingEntity victim, LivingEntity thief, EnergyRegenEffect effect) {
        // Only thresholds 8, 11 and 15 set antiTheftPoison, so lower tiers return here.
        if (!effect.antiTheftPoison) return;
        if (thief == null || thief.isDeadOrDying()) return;

        // 600 ticks at amplifier 4, not ambient, with particles shown.
        thief.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON),
                600, 4, false, true
        ));
    }

    /**
     * Whether the wielder's attack bypasses the target's barrier.
     * Requires overflow (T5+) with magicule at the 150% cap.
     */
    public static boolean shouldBypassBarrier(LivingEntity wielder, LivingEntity target, EnergyRegenEffect effect) {
        // Only the overflow thresholds (5, 8, 11 and 15) can bypass barriers.
        if (!effect.canOverflow) return false;
        IExistence wielderEx = TensuraStorages.getExistenceFrom(wielder);
        if (wielderEx == null) return false;
        double maxMagicule = EnergyHelper.getMaxMagicule(wielder);
        if (wielderEx.getMagicule() < maxMagicule * 1.5) return false;
        // Still subject to EP check - can't hit someone with 3x your EP
        IExistence targetEx = TensuraStorages.getExistenceFrom(target);
        // Example: a wielder with 1,000 EP cannot bypass a target with 3,000 EP or more. A target
        // with no existence is always bypassed.
        if (targetEx != null && targetEx.getEP() >= wielderEx.getEP() * 3) return false;
        return true;
    }

    public static boolean isToggled(UUID playerId) {
        // A player who was never toggled counts as off.
        return toggleStates.getOrDefault(playerId, false);
    }

    public int getThreshold() { return thresholdValue; }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder == null) return;
        toggleStates.put(wielder.getUUID(), true);
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder == null) return;
        // tickRegen returns early once the toggle is off and would never remove the boost, so it
        // is removed here.
        toggleStates.put(wielder.getUUID(), false);
        AttributeInstance attackDmg = wielder.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDmg != null) {
            AttributeModifier existing = attackDmg.getModifier(MELEE_BOOST_ID);
            if (existing != null) attackDmg.removeModifier(existing);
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
