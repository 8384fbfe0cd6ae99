// Stand-in (stubs/): plain stand-in of Minecraft's FlatLevelGeneratorSettings for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Layers (bottom up, one block each) of a flat world; starts with no layers. */
public class FlatLevelGeneratorSettings {
    private final List<Block> layers = new ArrayList<>();

    /**
     * All three arguments are ignored here.
     */
    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<?> lakes) {
    }

    public List<Block> getLayersInfo() {
        return layers;
    }
}
