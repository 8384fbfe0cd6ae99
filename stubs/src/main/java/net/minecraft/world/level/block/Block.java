// Stand-in (stubs/): plain stand-in of Minecraft's Block for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.block;

/** A plain block type with the colour a map shows it in. */
public class Block {
    private final int mapColor;

    public Block(int mapColor) {
        this.mapColor = mapColor;
    }

    /** Map colour as 0xRRGGBB (0 for air). */
    public int getMapColor() {
        return mapColor;
    }
}
