// Stand-in (stubs/): plain stand-in of Minecraft's AbstractContainerMenu for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** A menu a player has open, with buttons (no item slots in the stand-in). */
public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;

    /**
     * containerId is dropped; Minecraft keeps it.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** A button of the menu was clicked; true if it did something. */
    public boolean clickMenuButton(Player player, int id) { return false; }

    /** The menu was closed. */
    public void removed(Player player) { }
}
