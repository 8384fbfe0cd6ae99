// Stand-in (stubs/): plain stand-in of Minecraft's EntityHitResult for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A hit on an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    /**
     * Unlike Minecraft's EntityHitResult, no hit location is kept.
     */
    public EntityHitResult(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
