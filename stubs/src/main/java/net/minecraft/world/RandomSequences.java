// Stand-in (stubs/): plain stand-in of Minecraft's RandomSequences for the ultimateultimateaddon host; not the real class.
package net.minecraft.world;

/** Seeded random sources of a level. */
public class RandomSequences {
    public RandomSequences(long seed) {
    }
}
