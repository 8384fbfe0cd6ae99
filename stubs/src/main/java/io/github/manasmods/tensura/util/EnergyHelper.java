// Stand-in (stubs/): plain stand-in of Tensura's EnergyHelper for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

/** Magicule / aura / EP arithmetic on an entity's {@link IExistence}. */
public final class EnergyHelper {

    private EnergyHelper() {
    }

    /** Where gained energy goes: nowhere, into the current value (capped at the max), or into the max (and current). */
    public enum GainType {
        NONE, NORMAL, MAX
    }

    public enum DrainType {
        EP
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMaxMagicule();
    }

    public static void setMaxMagicule(LivingEntity entity, double max) {
        TensuraStorages.getExistenceFrom(entity).setMaxMagicule(max);
    }

    public static double getMaxAura(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMaxAura();
    }

    public static void setMaxAura(LivingEntity entity, double max) {
        TensuraStorages.getExistenceFrom(entity).setMaxAura(max);
    }

    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }

    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (type == GainType.MAX) ex.setMaxMagicule(ex.getMaxMagicule() + amount);
        if (type != GainType.NONE) ex.setMagicule(Math.max(ex.getMagicule(), Math.min(ex.getMagicule() + amount, ex.getMaxMagicule())));
    }

    public static void gainAura(LivingEntity entity, double amount, GainType type) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (type == GainType.MAX) ex.setMaxAura(ex.getMaxAura() + amount);
        if (type != GainType.NONE) ex.setAura(Math.max(ex.getAura(), Math.min(ex.getAura() + amount, ex.getMaxAura())));
    }

    /** Drains EP (amount, or that fraction of max EP) from the target; the drainer gains it half magicule, half aura. */
    public static void drainEnergy(LivingEntity target, LivingEntity drainer, double amount, boolean percentage,
                                   DrainType drain, GainType gain) {
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        double drained = Math.min(percentage ? getMaxEP(target) * amount : amount, ex.getEP());
        if (drained <= 0) return;
        ex.setEP(ex.getEP() - drained);
        if (drainer != null) {
            gainMagicule(drainer, drained / 2, gain);
            gainAura(drainer, drained / 2, gain);
        }
    }

    /** Consumes the costs from magicule and aura, as much as there is; returns the shortfall (0 = fully paid). */
    public static double isOutOfMagiculeConsuming(LivingEntity entity, double magiculeCost, double auraCost) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        double magicule = Math.min(magiculeCost, ex.getMagicule()), aura = Math.min(auraCost, ex.getAura());
        ex.setMagicule(ex.getMagicule() - magicule);
        ex.setAura(ex.getAura() - aura);
        return (magiculeCost - magicule) + (auraCost - aura);
    }
}
