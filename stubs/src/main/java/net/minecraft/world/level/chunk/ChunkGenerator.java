// Stand-in (stubs/): plain stand-in of Minecraft's ChunkGenerator for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.chunk;

/** Makes the terrain of a level (the stand-in generates no terrain). */
public abstract class ChunkGenerator {
}
