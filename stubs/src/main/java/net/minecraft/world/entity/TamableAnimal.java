// Stand-in (stubs/): plain stand-in of Minecraft's TamableAnimal for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

/** A mob that can be tamed by an owner. */
public abstract class TamableAnimal extends Mob implements OwnableEntity {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Always null; nothing sets it.
     */
    @Override
    public UUID getOwnerUUID() { return ownerUUID; }
}
