// Stand-in (stubs/): plain stand-in of Minecraft's Inventory for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.player;

/** A player's inventory (no items in the stand-in). */
public class Inventory {
    public Inventory(Player player) {
    }
}
