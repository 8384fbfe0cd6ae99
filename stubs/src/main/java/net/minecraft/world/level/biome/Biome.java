// Stand-in (stubs/): plain stand-in of Minecraft's Biome for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.biome;

/** A biome; the stand-in only knows its sky colour. */
public class Biome {
    private final int skyColor;

    public Biome(int skyColor) {
        this.skyColor = skyColor;
    }

    public int getSkyColor() {
        return skyColor;
    }
}
