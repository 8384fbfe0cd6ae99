package jj.ultiamte.com.skill.genesis;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * A single ability entry in the catalog: one effect at one threshold
 * for one keyword.
 * <p>
 * Implementations hold the keyword, threshold value, unique ability ID,
 * and a concrete {@link #applyTo} method that performs the actual effect.
 */
public interface ThresholdEffect {

    /**
     * The keyword this entry belongs to.
     *
     * @return the source keyword
     */
    SkillKeyword getSourceKeyword();

    /**
     * The threshold value that must be met for this entry to activate.
     *
     * @return the threshold value
     */
    int getThresholdValue();

    /**
     * Unique ability identifier.
     *
     * @return the ability ID
     */
    String getAbilityId();

    /**
     * Whether this threshold effect is currently active.
     * <p>
     * Defaults to {@code false}; implementations that are in effect override this.
     *
     * @return {@code true} if the effect is currently active
     */
    default boolean isActive() {
        // Implementations that do not override this are treated as inactive anywhere isActive
        // gates behaviour. So a new effect must override it to count, for example as an active
        // threshold when mode counts are computed from thresholds.
        return false;
    }

    /**
     * Applies the effect of this ability to the target entity.
     *
     * @param wielder the entity that received the ability
     * @param target  the opposing entity
     */
    void applyTo(LivingEntity wielder, LivingEntity target);

    /**
     * Applies the passive part of this ability to its wielder.
     * <p>
     * Default implementation is a no-op for abilities without passive effects.
     *
     * @param wielder the entity who received the passive ability
     */
    default void applyPassive(LivingEntity wielder) {
        // no-op
    }
}
