/*
 * A piercing projectile that, on each living entity it hits, hands the owner, the target and the
 * stored effect map to the boon, then records the target's UUID so canHitEntity refuses that
 * entity afterwards. setActivationData must be called before hits do anything, since a null boon
 * skips the hit. The charge multiplier is only stored and read back here.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.entity.projectile.magic.SeveranceCutterProjectile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Genesis-modified Severance Cutter projectile.
 * Pierces through entities and forwards each hit to the boon, hitting every entity at most once.
 */
public class GenesisSeveranceProjectile extends SeveranceCutterProjectile {

    private Boon boon;
    private Map<SkillKeyword, ThresholdEffect> resolvedEffects;
    /**
     * UUIDs of entities already passed to the boon; entries are added but never removed.
     */
    private final Set<UUID> alreadyHit = new HashSet<>();
    private int chargeMultiplier = 1;

    public GenesisSeveranceProjectile(Level level, LivingEntity wielder) {
        super(level, wielder);
        // Piercing is turned on at construction; the alreadyHit set is what keeps a pierced entity
        // from being hit twice.
        this.setPiercingEntity(true);
    }

    public void setActivationData(Boon boon, Map<SkillKeyword, ThresholdEffect> resolvedEffects) {
        this.boon = boon;
        this.resolvedEffects = resolvedEffects;
    }

    public void setChargeMultiplier(int chargeMultiplier) {
        this.chargeMultiplier = chargeMultiplier;
    }

    public int getChargeMultiplier() {
        return chargeMultiplier;
    }

    /**
     * Targets are recorded only when the boon runs, so a non-living target, a missing boon or a
     * non-living owner leaves the set unchanged and that entity may be hit again.
     */
    protected void applyHitEntity(Entity target, EntityHitResult hitResult, EntityEvents.ProjectileHitResult result) {
        if (this.boon != null && target instanceof LivingEntity livingTarget) {
            LivingEntity wielder = this.getOwner() instanceof LivingEntity living ? living : null;
            if (wielder != null) {
                this.alreadyHit.add(target.getUUID());
                this.boon.onHitEntity(wielder, livingTarget, this.resolvedEffects);
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Checked before the parent's rules, so a recorded entity is refused even when the parent
        // would accept it.
        if (this.alreadyHit.contains(entity.getUUID())) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    /**
     * Returns the live set itself, so callers in this package see and can change it.
     */
    Set<UUID> getAlreadyHit() { return this.alreadyHit; }

    public boolean hasHit(UUID uuid) { return this.alreadyHit.contains(uuid); }

    public int hitCount() { return this.alreadyHit.size(); }
}
