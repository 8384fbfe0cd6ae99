// Stand-in (stubs/): plain stand-in of Minecraft's Inventory for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.player;

/** A player's inventory (no items in the stand-in); menus get it to know their player. */
public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
