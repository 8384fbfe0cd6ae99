// Stand-in (stubs/): plain stand-in of Minecraft's FlatLevelSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** A flat generator. */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * Settings are ignored here.
     */
    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
    }
}
