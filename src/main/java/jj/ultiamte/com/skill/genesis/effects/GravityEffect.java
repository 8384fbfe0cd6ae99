package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Gravity keyword effect.
 *
 * The AoE variant is separate from the damage hit:
 *   - isActive() = hasAoe
 *   - The AoE state per wielder is switched via onToggleOn / onToggleOff.
 *   - tickGravityAoe() applies the AoE force to nearby entities.
 */
public class GravityEffect implements ToggleEffect {


    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;
    private final float damage;
    private final boolean hasAoe;
    /**
     * Fields are final, so every switch branch must assign damage, hasAoe and aoeIsToggle.
     */
    private final boolean aoeIsToggle; // true for thresholds 11, 15 and 20

    /**
     * Shared by all GravityEffect instances and keyed by wielder UUID. An entry is written on each
     * toggle and never removed here.
     */
    private static final Map<UUID, Boolean> aoeActiveStates = new ConcurrentHashMap<>();

    // ── Construction ──────────────────────────────────────────────────────────────

    public GravityEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Derive state from threshold
        switch (thresholdValue) {
            case 1 -> { damage = 400f; hasAoe = false; aoeIsToggle = false; }
            case 3 -> { damage = 600f; hasAoe = false; aoeIsToggle = false; }
            case 5 -> { damage = 1100f; hasAoe = true; aoeIsToggle = false; }
            case 8 -> { damage = 2100f; hasAoe = true; aoeIsToggle = false; }
            case 11 -> { damage = 4000f; hasAoe = true; aoeIsToggle = true; }
            case 15 -> { damage = 8000f; hasAoe = true; aoeIsToggle = true; }
            case 20 -> { damage = 8000f; hasAoe = true; aoeIsToggle = true; }
            default -> { damage = 400f; hasAoe = false; aoeIsToggle = false; }
        }
    }

    // ── ToggleEffect contract ─────────────────────────────────────────────────────

    /**
     * True for AoE variants.
     */
    @Override
    public boolean isActive() {
        return hasAoe;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying())
            return;
        // Damage and knockback are applied only on the server side.
        if (wielder.level().isClientSide())
            return;
        if (!(wielder.level() instanceof ServerLevel serverLevel))
            return;

        DamageSource gravitySource = TensuraDamageHelper.getAbilityDamageSource(
                TensuraDamageTypes.GRAVITY_ELEMENTAL, wielder, null);
        target.hurt(gravitySource, damage);

        // Threshold 20: fling target upward in a random horizontal direction
        if (thresholdValue >= 20) {
            double angle = target.getRandom().nextDouble() * Math.PI * 2;
            double speed = 3.0;
            // The horizontal speed is always 3.0 whatever the angle, since cos² + sin² = 1. Upward
            // speed is a fixed 1.5.
            target.setDeltaMovement(
                    Math.cos(angle) * speed,
                    1.5,
                    Math.sin(angle) * speed);
            // Makes the server send the new velocity to clients, so the fling is seen.
            target.hurtMarked = true;
        }
    }

    // ── Toggle callbacks ──────────────────────────────────────────────────────────

    /**
     * Called when the player toggles this ability ON.
     * Marks the wielder's AoE as active.
     */
    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder == null)
            return;
        // Toggling stores a value rather than removing the entry, so the last state persists per
        // UUID.
        aoeActiveStates.put(wielder.getUUID(), true);
    }

    /**
     * Called when the player toggles this ability OFF.
     * Marks the wielder's AoE as inactive.
     */
    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder == null)
            return;
        // Stores false instead of removing, so isAoeActive reads false for this wielder from now
        // on.
        aoeActiveStates.put(wielder.getUUID(), false);
    }

    // ── Static periodic tick ──────────────────────────────────────────────────────

    /**
     * Pushes living entities around the wielder downward.
     * Uses constant downward Y velocity with hurtMarked=true to sync state.
     */
    public static void tickGravityAoe(LivingEntity wielder) {
        // Does not check isAoeActive; callers decide whether the tick runs.
        if (wielder == null || wielder.level().isClientSide())
            return;

        final double AOE_RADIUS = 3.0;

        // inflate grows the box 3 blocks on every axis, so this is a box, not a sphere. Corner
        // entities can be farther than 3 blocks away.
        AABB aoe = wielder.getBoundingBox().inflate(AOE_RADIUS);
        List<LivingEntity> targets = wielder.level().getEntitiesOfClass(
                LivingEntity.class, aoe,
                e -> e != wielder && e.isAlive());

        // Adds -5.0 to the current Y velocity on each call rather than setting it. Repeated ticks
        // stack with whatever motion the target already has.
        for (LivingEntity target : targets) {
            // Push downward
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, -5.0, 0.0));
            target.hurtMarked = true;
        }
    }

    // ── Query helpers ─────────────────────────────────────────────────────────────

    /**
     * Returns true if this player's AoE toggle is currently on.
     */
    public static boolean isAoeActive(UUID playerId) {
        // A UUID that was never toggled reads as false.
        return aoeActiveStates.getOrDefault(playerId, false);
    }

    public boolean hasAoe() {
        return hasAoe;
    }

    public boolean isAoeToggle() {
        return aoeIsToggle;
    }

    public int getThreshold() {
        return thresholdValue;
    }

    // ── Metadata ──────────────────────────────────────────────────────────────────

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }
}
