// Stand-in (stubs/): plain stand-in of Minecraft's MenuProvider for the ultimateultimateaddon host; not the real class.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that opens a titled menu for a player. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
