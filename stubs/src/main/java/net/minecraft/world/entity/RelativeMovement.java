// Stand-in (stubs/): plain stand-in of Minecraft's RelativeMovement for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

/** Which teleport coordinates are offsets from the current ones. */
public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
