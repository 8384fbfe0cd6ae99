// Stand-in (stubs/): plain stand-in of Tensura's PredatorMistProjectile for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.entity.magic.beam;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A predation mist at its owner's eyes: hurts living entities in range each tick until its life runs out. */
public class PredatorMistProjectile extends Projectile {
    private int life = 20;
    private float attackingRange = 3.0F;
    private float damage;

    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) {
        super(type, level);
    }

    /** Keeps the owner's live mist of this type (or spawns one) at the given range and damage, for 20 more ticks. */
    public static PredatorMistProjectile spawnPredationMist(EntityType<? extends PredatorMistProjectile> type,
            LivingEntity owner, ManasSkillInstance instance, int mode, float damage, Pair<Double, Double> cost,
            float range, int blockMode, boolean held) {
        Level level = owner.level();
        PredatorMistProjectile mist = level.getAllEntities().stream()
                .filter(e -> e.getType() == type && e.isAlive() && e instanceof PredatorMistProjectile p && p.getOwner() == owner)
                .map(e -> (PredatorMistProjectile) e).findFirst().orElse(null);
        if (mist == null) {
            mist = type.create(level);
            if (mist == null) return null;
            mist.setOwner(owner);
            mist.setPos(owner.getEyePosition());
            level.addFreshEntity(mist);
        }
        mist.attackingRange = range;
        mist.damage = damage;
        mist.life = 20;
        return mist;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public float getAttackingRange() {
        return attackingRange;
    }

    @Override
    public void tick() {
        if (--life < 0 || !(getOwner() instanceof LivingEntity owner) || !owner.isAlive()) {
            discard();
            return;
        }
        setPos(owner.getEyePosition());
        super.tick();
        if (damage > 0) {
            AABB area = getBoundingBox().inflate(attackingRange);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area, e -> e != owner && e.isAlive())) {
                target.hurt(damageSources().magic(), damage);
            }
        }
    }
}
