// Stand-in (stubs/): plain stand-in of Minecraft's ChatFormatting for the ultimateultimateaddon host; not the real class.
package net.minecraft;

/** The text colours the mod uses, with their legacy code. */
public enum ChatFormatting {
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    GOLD('6'),
    GRAY('7'),
    WHITE('f');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
