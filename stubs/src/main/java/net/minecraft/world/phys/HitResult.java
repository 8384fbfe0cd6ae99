// Stand-in (stubs/): plain stand-in of Minecraft's HitResult for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.phys;

/** What a ray or projectile hit. */
public abstract class HitResult {
}
