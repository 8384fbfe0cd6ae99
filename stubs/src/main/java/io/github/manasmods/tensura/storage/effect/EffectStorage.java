// Stand-in (stubs/): plain stand-in of Tensura's EffectStorage for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.storage.effect;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.world.entity.LivingEntity;

public final class EffectStorage {

    private EffectStorage() {
    }

    /** Max health less the severance amount (at least 1). */
    public static float getSeveranceMaxHealth(LivingEntity entity) {
        return Math.max(1f, entity.getMaxHealth() - TensuraStorages.getEffectFrom(entity).getSeveranceAmount());
    }
}
