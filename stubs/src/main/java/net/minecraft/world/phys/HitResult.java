// Stand-in (stubs/): plain stand-in of Minecraft's HitResult for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.phys;

/** What a ray or projectile hit, and where. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }
}
