package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Enhance ability effect for the Ultimate Genesis System.
 * Holds the stat boost description, nullification description and boon multiplier
 * for a given threshold tier.
 * 
 * Tier thresholds: 1, 3, 5, 9, 14, 18
 */
public class EnhanceEffect implements ThresholdEffect {
    
    // Threshold tier for this effect (1, 3, 5, 9, 14, 18)
    private final int tier;
    
    // Keyword that triggers this effect
    private final SkillKeyword keyword;
    
    // Ability identifier for tracking
    private final String abilityId;
    
    // Stat boost description for this tier
    private final String statBoostDescription;
    
    // Nullification ignoring description
    private final String nullificationDescription;
    
    // Maximum boon multiplier for this tier
    private final double boonMultiplier;
    
    // Stat boost constants per tier
    public static final double ENHANCE_STAT_BONUS_TIER_1 = 0.0;
    public static final double ENHANCE_STAT_BONUS_TIER_3 = 0.0;
    public static final double ENHANCE_STAT_BONUS_TIER_5 = 0.0;
    public static final double ENHANCE_STAT_BONUS_TIER_9 = 0.0;
    public static final double ENHANCE_STAT_BONUS_TIER_14 = 0.0;
    public static final double ENHANCE_STAT_BONUS_TIER_18 = 0.0;
    
    /**
     * Only tiers 1, 3, 5, 9, 14 and 18 are accepted. Any other value, such as 2 or 0, throws
     * IllegalArgumentException before an instance exists.
     */
    public EnhanceEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;
        
        // Set tier-specific values
        switch (tier) {
            // Every case must assign all three final fields, or the class will not compile. The
            // multiplier rises from 0.0 at tier 1 to 0.5 at tier 18, so tier 1 adds no boon
            // scaling.
            case 1:
                this.statBoostDescription = "50% increase to damage, attack speed, armor";
                this.nullificationDescription = "Attacks degrade nullifications, ignore resistances";
                this.boonMultiplier = 0.0;
                break;
            case 3:
                this.statBoostDescription = "150% increase to damage, attack speed, armor";
                this.nullificationDescription = "All damage ignores resistances and degrades nulls";
                this.boonMultiplier = 0.15;
                break;
            case 5:
                this.statBoostDescription = "200% increase to damage, attack speed, armor";
                this.nullificationDescription = "All damage ignores nullifications outright";
                this.boonMultiplier = 0.2;
                break;
            case 9:
                this.statBoostDescription = "300% increase to damage, attack speed, armor";
                this.nullificationDescription = "All damage ignores nullifications outright";
                this.boonMultiplier = 0.3;
                break;
            case 14:
                this.statBoostDescription = "400% increase to damage, attack speed, armor";
                this.nullificationDescription = "All damage ignores nullifications outright, melee attacks apply ultimate effect";
                this.boonMultiplier = 0.4;
                break;
            case 18:
                this.statBoostDescription = "500% increase to damage, attack speed, armor";
                this.nullificationDescription = "All damage ignores nullifications outright, melee attacks apply ultimate effect";
                this.boonMultiplier = 0.5;
                break;
            default:
                throw new IllegalArgumentException("Unknown enhance tier: " + tier);
        }
    }
    
    public int getTier() {
        return tier;
    }
    
    /**
     * Both hooks are empty, so applying an enhance effect on hit or passively changes nothing.
     * Only its descriptions and multiplier are read elsewhere.
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No per-hit behaviour for enhance effects
    }
    
    @Override
    public void applyPassive(LivingEntity wielder) {
        // No passive behaviour for enhance effects
    }
    
    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }
    
    @Override
    public int getThresholdValue() {
        // The threshold value is the tier itself; for example, a tier-9 effect reports 9.
        return tier;
    }
    
    @Override
    public String getAbilityId() {
        return abilityId;
    }
    
    /**
     * Gets the maximum boon multiplier for this tier.
     * @return boon multiplier value
     */
    public double getBoonMultiplier() {
        // Always between 0.0 (tier 1) and 0.5 (tier 18).
        return boonMultiplier;
    }
    
    /**
     * Gets a description of the stat boosts this tier provides.
     */
    public String getStatBoostDescription() {
        return statBoostDescription;
    }
    
    /**
     * Gets a description of nullification ignoring this tier provides.
     */
    public String getNullificationDescription() {
        return nullificationDescription;
    }
}
