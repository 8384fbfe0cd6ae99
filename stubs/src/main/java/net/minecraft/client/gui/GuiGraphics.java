// Stand-in (stubs/): plain stand-in of Minecraft's GuiGraphics for the ultimateultimateaddon host; not the real class.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

/** Draws in GUI pixels into a (headless) image, scaled by a whole factor. Colours are ARGB. */
public class GuiGraphics {
    private final Graphics2D g;
    private final int guiWidth;

    public GuiGraphics(BufferedImage image, int scale) {
        this.g = image.createGraphics();
        this.g.scale(scale, scale);
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.guiWidth = image.getWidth() / scale;
    }

    /** Fills the rectangle between two corners (corner order does not matter). */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top-left corner at (x, y); returns the x after it. A zero alpha means opaque. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        g.setFont(font.awt);
        int baseline = y + font.lineHeight - 2;
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, baseline);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** A one-line tooltip box next to the mouse, as the game draws it. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int w = font.width(text);
        int x = Math.min(mouseX + 12, guiWidth - w - 4);
        int y = Math.max(mouseY - 12, 4);
        fill(x - 4, y - 4, x + w + 4, y + font.lineHeight + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        fill(x - 3, y + font.lineHeight + 1, x + w + 3, y + font.lineHeight + 2, 0x505000FF);
        drawString(font, text, x, y, 0xFFFFFFFF, true);
    }
}
