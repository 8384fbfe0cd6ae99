// Stand-in (stubs/): plain stand-in of Minecraft's Projectile for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Comparator;
import java.util.List;

/** A shot entity with an owner: each tick it moves and hits (nearest first) the entities its swept box touches. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() { return owner; }

    public void setOwner(Entity owner) { this.owner = owner; }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        AABB swept = getBoundingBox().expandTowards(motion);
        List<Entity> touched = level().getEntities(this, swept.inflate(1.0), this::canHitEntity).stream()
                .filter(e -> {
                    AABB box = e.getBoundingBox().inflate(0.3);
                    return box.intersects(swept) || box.clip(from, to).isPresent();
                })
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(from)))
                .toList();
        setPos(to);
        for (Entity e : touched) {
            if (isRemoved()) break;
            if (canHitEntity(e)) onHitEntity(new EntityHitResult(e));
        }
    }

    /** Whether this projectile may hit the entity: alive, not its owner, not another projectile. */
    protected boolean canHitEntity(Entity target) {
        return target != owner && target.isAlive() && !(target instanceof Projectile);
    }

    /** Called for each entity hit; subclasses damage it and decide whether to go on (piercing) or discard. */
    protected void onHitEntity(EntityHitResult result) { }
}
