/*
 * Registers the DEGENERATE_SYNTHESIS keyword as an active threshold effect reached at a count of
 * 1; it applies nothing to targets itself.
 */
package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

public class DegenerateSynthesisEffect implements ThresholdEffect {
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {}

    @Override
    public boolean isActive() { return true; }

    @Override
    public SkillKeyword getSourceKeyword() { return SkillKeyword.DEGENERATE_SYNTHESIS; }

    @Override
    public int getThresholdValue() { return 1; }

    @Override
    public String getAbilityId() { return "degenerate_synthesis"; }
}
