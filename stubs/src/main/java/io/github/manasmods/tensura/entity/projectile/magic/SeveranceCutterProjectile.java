// Stand-in (stubs/): plain stand-in of Tensura's SeveranceCutterProjectile for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A flying Space slash: waits {@code delayTick} ticks, then flies along its delay vector at its speed; lives 100 ticks. */
public class SeveranceCutterProjectile extends Projectile {
    private static final int LIFETIME = 100;
    private static final float DAMAGE = 50.0F;
    private boolean piercingEntity;
    private Vec3 delayVec = Vec3.ZERO;
    private int delayTick;
    private float speed = 1.0F;

    public SeveranceCutterProjectile(EntityType<? extends SeveranceCutterProjectile> type, Level level) {
        super(type, level);
    }

    public SeveranceCutterProjectile(Level level, LivingEntity owner) {
        this(MiscEntityTypes.SEVERANCE_CUTTER.get(), level);
        setOwner(owner);
        setPos(owner.getEyePosition());
    }

    public void setPiercingEntity(boolean piercingEntity) {
        this.piercingEntity = piercingEntity;
    }

    public void setDelayVec(Vec3 delayVec) {
        this.delayVec = delayVec;
    }

    public void setDelayTick(int delayTick) {
        this.delayTick = delayTick;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Turns the projectile to face along its delay vector. */
    public void updateShootRotation() {
        double horizontal = Math.sqrt(delayVec.x * delayVec.x + delayVec.z * delayVec.z);
        setYRot((float) (Math.atan2(delayVec.z, delayVec.x) * 180.0 / Math.PI) - 90.0F);
        setXRot((float) -(Math.atan2(delayVec.y, horizontal) * 180.0 / Math.PI));
    }

    @Override
    public void tick() {
        if (tickCount >= LIFETIME) {
            discard();
            return;
        }
        if (delayTick > 0) {
            delayTick--;
            setDeltaMovement(Vec3.ZERO);
        } else {
            setDeltaMovement(delayVec.normalize().scale(speed));
        }
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        applyHitEntity(result.getEntity(), result, EntityEvents.ProjectileHitResult.DEFAULT);
        if (!piercingEntity) discard();
    }

    /** The slash's hit: Space damage from the owner. */
    protected void applyHitEntity(Entity target, EntityHitResult hitResult, EntityEvents.ProjectileHitResult result) {
        target.hurt(TensuraDamageTypes.getEntityDamageSource(level(), TensuraDamageTypes.SPACE_ELEMENTAL, getOwner()), DAMAGE);
    }
}
