/*
 * Mixin accessor that exposes Screen's font, width and height fields, so other mixins can read
 * them by casting a screen to this interface.
 */
package jj.ultiamte.com.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor for Screen's font and size fields. */
@Mixin(Screen.class)
public interface ScreenAccessor {
    @Accessor("font")
    Font getFont();

    @Accessor("width")
    int getWidth();

    @Accessor("height")
    int getHeight();
}
