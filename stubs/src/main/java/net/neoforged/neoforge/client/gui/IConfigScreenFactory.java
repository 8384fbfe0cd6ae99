// Stand-in (stubs/): plain stand-in of NeoForge's IConfigScreenFactory for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Builds a mod's config screen from the mods list screen. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
