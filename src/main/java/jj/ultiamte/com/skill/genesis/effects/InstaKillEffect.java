package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Insta Kill effect — deals threshold-scaled damage to the target.
 *
 * Damage tiers (by threshold value):
 *   • 1  → 1500 aura slash damage (skipped for spiritual-form targets)
 *   • 3  → 1500 magic damage
 *   • 5  → 1500 magic damage + removes INSTANT_REGENERATION from target
 *   • 10 → as 5, plus removes REGENERATION
 *   • 15 → 5 bypassing spatial hits of 10000, then Float.MAX_VALUE, then a forced kill
 *   • 20 → as 15, plus 50% max magicule/aura reduction for 30s if the target survives
 *
 * At tiers 15+, the spatial hits use barrier and resistance bypass level 3
 * and are marked as dodge-bypass.
 */
public class InstaKillEffect implements ThresholdEffect {

    private static final ResourceLocation MAX_ENERGY_DEBUFF =
            ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "instakill_energy_reduction");

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    public InstaKillEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    /** Not a toggle. */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Damages the target on behalf of the wielder.
     *
     * Damage scales with threshold value — see class docs for breakdown.
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // The wielder is needed for the damage source and its level, and the target for every
        // tier.
        if (wielder == null || target == null) return;
        if (target.isDeadOrDying()) return;
        // Damage and effect changes are made on the server only.
        if (wielder.level().isClientSide()) return;

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 1: 1500 aura slash damage; spiritual forms are immune ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 1) {
            IExistence existence = TensuraStorages.getExistenceFrom(target);
            // A target without existence storage still takes the damage; only a confirmed
            // spiritual form is immune.
            if (existence != null && existence.isSpiritualForm()) return;

            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    target.level(), TensuraDamageTypes.AURA_SLASH, wielder);
            target.hurt(source, 1500.0f);
            return;
        }

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 3: 1500 magic generic damage                          ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 3) {
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    target.level(), TensuraDamageTypes.MAGIC_GENERIC, wielder);
            target.hurt(source, 1500.0f);
            return;
        }

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 5: strips INSTANT_REGENERATION + 1500 magic damage    ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 5) {
            target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    target.level(), TensuraDamageTypes.MAGIC_GENERIC, wielder);
            target.hurt(source, 1500.0f);
            return;
        }

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 10: strips INSTANT_REGENERATION and REGENERATION      ║
        // ║  + 1500 magic damage                                        ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 10) {
            target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
            // Iterate over a copy so removal does not disturb the iteration
            for (MobEffectInstance inst : new ArrayList<>(target.getActiveEffects())) {
                // Effects are compared by their underlying value rather than by holder, so the
                // match does not depend on which holder instance is present.
                if (inst.getEffect().value() == MobEffects.REGENERATION.value()) {
                    target.removeEffect(inst.getEffect());
                }
            }
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    target.level(), TensuraDamageTypes.MAGIC_GENERIC, wielder);
            target.hurt(source, 1500.0f);
            return;
        }

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 15: bypassing spatial elemental assault + forced kill ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 15) {
            // Up to 5 bypassing spatial hits of 10000 while the target lives
            for (int i = 0; i < 5 && !target.isDeadOrDying(); i++) {
                DamageSource guardSource = TensuraDamageTypes.getEntityDamageSource(
                        target.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
                // The cast fails with ClassCastException if the returned source is not a
                // TensuraDamageSource. A new source is built for each hit, with the same bypass
                // settings each time.
                TensuraDamageSource ts = (TensuraDamageSource) guardSource;
                ts.tensura$setElement(Element.SPACE);
                ts.tensura$setBarrierBypassLevel(3.0f);
                ts.tensura$setResistanceBypassLevel(3.0f);
                ts.tensura$setDodgeBypass();
                target.hurt(guardSource, 10000.0f);
            }
            // Execute hit
            if (!target.isDeadOrDying()) {
                DamageSource killSource = TensuraDamageTypes.getEntityDamageSource(
                        target.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
                TensuraDamageSource ts = (TensuraDamageSource) killSource;
                ts.tensura$setElement(Element.SPACE);
                ts.tensura$setBarrierBypassLevel(3.0f);
                ts.tensura$setResistanceBypassLevel(3.0f);
                ts.tensura$setDodgeBypass();
                target.hurt(killSource, Float.MAX_VALUE);
            }
            // If target still alive, kill them directly
            if (!target.isDeadOrDying()) {
                // The last step uses a generic kill source, which is not tied to the wielder.
                target.setHealth(0.0f);
                target.die(wielder.damageSources().genericKill());
            }
            return;
        }

        // ╔══════════════════════════════════════════════════════════════╗
        // ║  TIER 20: everything from tier 15, plus a 50% max energy    ║
        // ║  reduction for 30s if the target survives.                  ║
        // ╚══════════════════════════════════════════════════════════════╝
        if (thresholdValue == 20) {
            // Up to 5 bypassing spatial hits of 10000 while the target lives
            for (int i = 0; i < 5 && !target.isDeadOrDying(); i++) {
                DamageSource guardSource = TensuraDamageTypes.getEntityDamageSource(
                        target.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
                TensuraDamageSource ts = (TensuraDamageSource) guardSource;
                ts.tensura$setElement(Element.SPACE);
                ts.tensura$setBarrierBypassLevel(3.0f);
                ts.tensura$setResistanceBypassLevel(3.0f);
                ts.tensura$setDodgeBypass();
                target.hurt(guardSource, 10000.0f);
            }
            // Execute hit
            if (!target.isDeadOrDying()) {
                DamageSource killSource = TensuraDamageTypes.getEntityDamageSource(
                        target.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
                TensuraDamageSource ts = (TensuraDamageSource) killSource;
                ts.tensura$setElement(Element.SPACE);
                ts.tensura$setBarrierBypassLevel(3.0f);
                ts.tensura$setResistanceBypassLevel(3.0f);
                ts.tensura$setDodgeBypass();
                target.hurt(killSource, Float.MAX_VALUE);
            }
            // If target still alive, kill them directly
            if (!target.isDeadOrDying()) {
                target.setHealth(0.0f);
                target.die(wielder.damageSources().genericKill());
            }
            // Apply -50% max energies to target for 30 seconds (600 ticks) - only if target survived
            if (!target.isDeadOrDying()) {
                applyMaxEnergyReduction(target, 0.5, 600);
            }
        }
    }

    /**
     * Applies a maximum energy reduction to the target entity.
     * Stores the original max energies in the entity's persistent data
     * and lowers the max energy values.
     */
    private void applyMaxEnergyReduction(LivingEntity target, double reductionPercentage, int durationTicks) {
        // Store original max magicule and max aura values for restoration
        double currentMaxMagicule = EnergyHelper.getMaxMagicule(target);
        double currentMaxAura = EnergyHelper.getMaxAura(target);

        // Calculate the reduction amount (percentage of current max)
        double reduceMagicule = currentMaxMagicule * reductionPercentage;
        double reduceAura = currentMaxAura * reductionPercentage;

        // Store original max values and restore time in entity's persistent data
        target.getPersistentData().putDouble("ultimate_instakill_original_max_magicule",
                currentMaxMagicule);
        target.getPersistentData().putDouble("ultimate_instakill_original_max_aura",
                currentMaxAura);
        // Restore time is the current game time plus the duration. Example: game time 1000 with
        // 600 ticks restores at 1600.
        target.getPersistentData().putLong("ultimate_instakill_restore_time",
                target.level().getGameTime() + durationTicks);

        // Set the new (reduced) max values
        EnergyHelper.setMaxMagicule(target, currentMaxMagicule - reduceMagicule);
        EnergyHelper.setMaxAura(target, currentMaxAura - reduceAura);

        // Ensure current energies don't exceed new max immediately
        var existence = TensuraStorages.getExistenceFrom(target);
        // Current magicule and aura are clamped down to the new maxima so they never sit above
        // them.
        if (existence != null) {
            double newMaxMagicule = EnergyHelper.getMaxMagicule(target);
            double newMaxAura = EnergyHelper.getMaxAura(target);
            if (existence.getMagicule() > newMaxMagicule) {
                existence.setMagicule(newMaxMagicule);
            }
            if (existence.getAura() > newMaxAura) {
                existence.setAura(newMaxAura);
            }
        }
    }

    /**
     * Checks and restores original max energy values if duration has expired.
     */
    public static void tickEnergyRestoration(LivingEntity entity) {
        // Must be called from an outside tick hook; the restore happens on the first call at or
        // after the stored restore time.
        if (entity == null || entity.level().isClientSide()) return;

        var nbt = entity.getPersistentData();
        if (!nbt.contains("ultimate_instakill_restore_time")) return;

        long restoreTime = nbt.getLong("ultimate_instakill_restore_time");
        if (entity.level().getGameTime() >= restoreTime) {
            // Restore original max energy values
            double originalMaxMagicule = nbt.getDouble("ultimate_instakill_original_max_magicule");
            double originalMaxAura = nbt.getDouble("ultimate_instakill_original_max_aura");

            // A stored original of zero or below, including a missing key read as 0, leaves that
            // maximum unchanged.
            if (originalMaxMagicule > 0) {
                EnergyHelper.setMaxMagicule(entity, originalMaxMagicule);
            }
            if (originalMaxAura > 0) {
                EnergyHelper.setMaxAura(entity, originalMaxAura);
            }

            // Clean up stored values
            nbt.remove("ultimate_instakill_original_max_magicule");
            nbt.remove("ultimate_instakill_original_max_aura");
            nbt.remove("ultimate_instakill_restore_time");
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
