// Stand-in (stubs/): plain stand-in of Minecraft's Abilities for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.player;

/** A player's game-mode flags. */
public class Abilities {
    public boolean invulnerable;
}
