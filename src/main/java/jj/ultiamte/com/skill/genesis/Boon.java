package jj.ultiamte.com.skill.genesis;

import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Structural contract for origin boons.
 *
 * <p>The {@link #onActivate(LivingEntity, LivingEntity)} method fires on the
 * boon's trigger event; the boon decides internally whether its condition
 * is met before applying effects.</p>
 *
 * <p>Each boon declares an {@link EmissionType} describing how it
 * manifests magical energy.</p>
 *
 * <p>Modifications to the keyword profile happen on a working copy only —
 * the base {@link UltimateSkillRecord} is not changed during evaluation.</p>
 */
public interface Boon {

    /**
     * Whether this boon is currently active and should apply its effects.
     *
     * <p>Defaults to {@code true}.</p>
     */
    default boolean isActive() {
        return true;
    }

    /**
     * Called when this boon should trigger. The boon checks its own
     * internal conditions and decides whether to apply effects.
     */
    void onActivate(LivingEntity wielder, LivingEntity target);

    /**
     * Context-aware overload that provides the wielder's resolved
     * effect map to the boon.
     *
     * <p>Default delegates to {@link #onActivate(LivingEntity, LivingEntity)},
     * ignoring the map. Boons that need access to the resolved keyword
     * effects should override this method instead.</p>
     */
    default void onActivate(LivingEntity wielder, LivingEntity target,
                            Map<SkillKeyword, ThresholdEffect> effects) {
        // The default path drops the effects map. A boon that needs it must override this
        // overload.
        onActivate(wielder, target);
    }

    /**
     * Called when the wielder hits a living entity in melee.
     *
     * <p><b>Default</b> delegates to
     * {@link #onActivate(LivingEntity, LivingEntity)} so that
     * all boons fire on hit. Boons that need distinct on-hit
     * behavior can override this method.</p>
     */
    default void onHitEntity(LivingEntity wielder, LivingEntity target) {
        // Overriding only the two-argument onActivate therefore also changes on-hit behaviour,
        // unless onHitEntity is overridden as well.
        onActivate(wielder, target);
    }

    /**
     * Context-aware overload for on-hit effects. Provides
     * the wielder's resolved effect map.
     *
     * <p>Default delegates to
     * {@link #onActivate(LivingEntity, LivingEntity, Map)}.
     * Boons that need access to resolved keyword effects on hit should
     * override this method.</p>
     */
    default void onHitEntity(LivingEntity wielder, LivingEntity target,
                             Map<SkillKeyword, ThresholdEffect> effects) {
        // This routes to the three-argument onActivate, not to the two-argument onHitEntity.
        // Overriding only the two-argument onHitEntity does not affect on-hit calls that carry the
        // map.
        onActivate(wielder, target, effects);
    }

    /**
     * Called on the perception tick for the wielder's vessel.
     *
     * <p>The {@link EvaluationResult} provides access to the vessel record
     * and resolved effects for context-aware decisions.</p>
     *
     * <p>Default is no-op.</p>
     */
    default void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {
    }

    /**
     * Optional keyword profile modification that runs before threshold evaluation.
     * Operates on a defensive copy — never modifies the base NBT record;
     * implementations alter the map in place.
     */
    default void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {
        // Default no-op
    }

    /**
     * Declares how this boon manifests magical energy.
     *
     * <p><b>Default</b> is {@link EmissionType#NONE} (no visual/particle emission).
     * Boons with projectiles, auras, or self-emissions override this to
     * return the corresponding {@link EmissionType}.</p>
     */
    default EmissionType getEmissionType() {
        return EmissionType.NONE;
    }

    /**
     * Whether this is a guard-type boon.
     *
     * <p>Defaults to {@code false}; only guard boons override this.</p>
     */
    default boolean isGuard() {
        return false;
    }

    /** The origin this boon represents (must match the origin name). */
    String getOriginName();

    /** Human-readable display name for the boon. */
    default String getDisplayName() {
        // With no override, the display name is the origin name itself.
        return getOriginName();
    }

    /** Detailed description of the boon's behavior. */
    default String getDescription() {
        return "";
    }
}
