// Stand-in (stubs/): plain stand-in of Minecraft's DamageSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type and the entities behind it. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Holder<DamageType> typeHolder() { return type; }

    public DamageType type() { return type.value(); }

    public String getMsgId() { return type().msgId(); }

    /** The entity responsible (e.g. the shooter). */
    public Entity getEntity() { return causingEntity; }

    /** The entity that touched the victim (e.g. the projectile). */
    public Entity getDirectEntity() { return directEntity; }

    public boolean is(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.key().equals(key);
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
