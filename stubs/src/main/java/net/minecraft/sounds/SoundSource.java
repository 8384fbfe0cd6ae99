// Stand-in (stubs/): plain stand-in of Minecraft's SoundSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.sounds;

/** Sound categories. */
public enum SoundSource {
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
