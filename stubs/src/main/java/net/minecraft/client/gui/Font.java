// Stand-in (stubs/): plain stand-in of Minecraft's Font for the ultimateultimateaddon host; not the real class.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import net.minecraft.network.chat.Component;

/** The GUI font: AWT's default sans-serif font at 8 GUI pixels. */
public class Font {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);

    /** Width of a text in GUI pixels. */
    public int width(String text) {
        // Measured with AWT here, not Minecraft's own glyph widths.
        return (int) Math.ceil(awt.getStringBounds(text, FRC).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
