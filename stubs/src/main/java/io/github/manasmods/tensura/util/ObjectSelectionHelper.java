// Stand-in (stubs/): plain stand-in of Tensura's ObjectSelectionHelper for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ObjectSelectionHelper {

    private ObjectSelectionHelper() {
    }

    /** The nearest entity of the type the look ray hits within range (boxes grown by inflate), or null. */
    public static <T extends Entity> T getTargetingEntity(Class<T> type, LivingEntity entity, double range, double inflate,
                                                          boolean throughBlocks, boolean aliveOnly, boolean includeAllies) {
        Vec3 eye = entity.getEyePosition();
        Vec3 reach = entity.getLookAngle().scale(range);
        AABB area = entity.getBoundingBox().expandTowards(reach).inflate(1.0 + inflate);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, eye, eye.add(reach), area,
                e -> type.isInstance(e) && (!aliveOnly || e.isAlive()) && (includeAllies || !entity.isAlliedTo(e)),
                (float) inflate);
        return hit == null ? null : type.cast(hit.getEntity());
    }
}
