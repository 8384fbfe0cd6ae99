// Stand-in (stubs/): plain stand-in of Minecraft's ChatFormatting for the ultimateultimateaddon host; not the real class.
package net.minecraft;

/** The text colours the mod uses, with their legacy code and RGB colour. */
public enum ChatFormatting {
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    WHITE('f', 0xFFFFFF);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    /** The RGB colour. */
    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
