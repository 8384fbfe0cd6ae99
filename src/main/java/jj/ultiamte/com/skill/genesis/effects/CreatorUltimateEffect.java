package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Threshold effect for the Creator keyword. It applies nothing to targets itself;
 * the creation menu is opened by {@link CreatorBoon}.
 */
public class CreatorUltimateEffect implements ThresholdEffect {

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {}

    @Override
    public SkillKeyword getSourceKeyword() { return SkillKeyword.CREATOR_ULTIMATE; }

    /**
     * One CREATOR_ULTIMATE keyword, the amount CreatorBoon adds, is enough to reach this
     * threshold.
     */
    @Override
    public int getThresholdValue() { return 1; }

    @Override
    public String getAbilityId() { return "creator_ultimate"; }
}
