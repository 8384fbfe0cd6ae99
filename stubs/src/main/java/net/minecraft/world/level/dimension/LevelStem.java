// Stand-in (stubs/): plain stand-in of Minecraft's LevelStem for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension type with its generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
}
