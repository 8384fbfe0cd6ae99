// Stand-in (stubs/): plain stand-in of Minecraft's ProjectileUtil for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;
import java.util.function.Predicate;

/** Ray tests against entities. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entity in {@code area} (other than {@code source}, passing {@code filter}) whose box, grown by
     * {@code inflate}, the segment from..to enters first; null if none.
     */
    public static EntityHitResult getEntityHitResult(Level level, Entity source, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.getEntities(source, area, filter)) {
            // A box holding from hits at distance 0 here; Minecraft's clip misses it.
            Optional<Vec3> clip = e.getBoundingBox().inflate(inflate).clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    hit = e;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }
}
