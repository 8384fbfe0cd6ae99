// Stand-in (stubs/): plain stand-in of Minecraft's DamageSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type and the entity behind it. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this.type = type;
        this.causingEntity = entity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public Holder<DamageType> typeHolder() { return type; }

    public DamageType type() { return type.value(); }

    public String getMsgId() { return type().msgId(); }

    /** The entity responsible (e.g. the shooter). */
    public Entity getEntity() { return causingEntity; }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
