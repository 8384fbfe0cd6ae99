// Stand-in (stubs/): plain stand-in of Minecraft's Heightmap for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.levelgen;

/** Heightmap kinds, named as chunk NBT stores them. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE;

        public String getSerializationKey() {
            return name();
        }
    }
}
