// Stand-in (stubs/): plain stand-in of Minecraft's Biome for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.biome;

/** A biome; the stand-in keeps no data. */
public class Biome {
}
