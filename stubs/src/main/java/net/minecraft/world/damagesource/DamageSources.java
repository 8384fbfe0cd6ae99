// Stand-in (stubs/): plain stand-in of Minecraft's DamageSources for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Makes damage sources of a level. Damage types are registered on first use (message id = the key's path). */
public class DamageSources {
    private static final Registry<DamageType> TYPES = new Registry<>(Registries.DAMAGE_TYPE);

    /** The damage type's holder, registering the type when first asked for. */
    public static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        if (TYPES.containsKey(key.location())) return TYPES.getHolderOrThrow(key);
        return Registry.registerForHolder(TYPES, key.location(), new DamageType(key.location().getPath()));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource magic() { return source(DamageTypes.MAGIC); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
}
