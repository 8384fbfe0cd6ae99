// Stand-in (stubs/): plain stand-in of Minecraft's OwnableEntity for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

/** An entity that may have an owner. */
public interface OwnableEntity {
    UUID getOwnerUUID();
}
