// Stand-in (stubs/): plain stand-in of Minecraft's DamageType for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id. */
public record DamageType(String msgId) {
}
