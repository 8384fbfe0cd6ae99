package jj.ultiamte.com.skill.genesis;

import net.minecraft.world.entity.LivingEntity;

/**
 * Sub-interface of {@link ThresholdEffect} for toggleable abilities.
 *
 * @see ThresholdEffect
 */
public interface ToggleEffect extends ThresholdEffect {

    /**
     * Called when the ability is toggled ON.
     * <p>
     * Implementations should activate the ability's runtime effect.
     *
     * @param wielder the entity commanding the toggle
     */
    void onToggleOn(LivingEntity wielder);

    /**
     * Called when the ability is toggled OFF.
     * <p>
     * Implementations should deactivate the ability's runtime effect.
     *
     * @param wielder the entity commanding the toggle
     */
    void onToggleOff(LivingEntity wielder);
}
