// Stand-in (stubs/): plain stand-in of Minecraft's PlayerTeam for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.scores;

/** A scoreboard team (the stand-in has none; Entity.getTeam() returns null). */
public class PlayerTeam {
}
