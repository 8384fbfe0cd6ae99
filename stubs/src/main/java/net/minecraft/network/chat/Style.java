// Stand-in (stubs/): plain stand-in of Minecraft's Style for the ultimateultimateaddon host; not the real class.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Text style: only a colour here. */
public final class Style {
    public static final Style EMPTY = new Style(null);
    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    /** RGB colour, or null for the default. */
    public Integer getColor() {
        return color;
    }

    public Style applyFormat(ChatFormatting format) {
        return format.getColor() != null ? new Style(format.getColor()) : this;
    }
}
