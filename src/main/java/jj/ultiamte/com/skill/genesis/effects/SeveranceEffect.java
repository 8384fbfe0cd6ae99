package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Slash settings come entirely from the tier. Only tiers 1, 3, 5, 9, 14, 18 and 20 exist, and any
 * other value throws at construction.
 */
public class SeveranceEffect implements ThresholdEffect {

    /** Defines which HP value the % slash damage is calculated from. */
    public enum HpBasis { CURRENT, MAX }

    /** How spatial nullification on the target is treated per hit. */
    public enum SpatialNullHandling {
        TREAT_AS_RESISTANCE,
        IGNORE
    }

    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;
    private final int slashCount;
    private final double percentPerSlash;
    private final HpBasis hpBasis;
    private final SpatialNullHandling spatialNullHandling;
    private final boolean dualDamage;

    public SeveranceEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;
        // Every case assigns all five final fields, and the throwing default keeps them definitely
        // assigned.
        switch (tier) {
            case 1  -> { slashCount = 5;  percentPerSlash = 10;  hpBasis = HpBasis.CURRENT; spatialNullHandling = SpatialNullHandling.TREAT_AS_RESISTANCE; dualDamage = false; }
            case 3  -> { slashCount = 10; percentPerSlash = 10;  hpBasis = HpBasis.CURRENT; spatialNullHandling = SpatialNullHandling.TREAT_AS_RESISTANCE; dualDamage = false; }
            case 5  -> { slashCount = 15; percentPerSlash = 5;   hpBasis = HpBasis.MAX;     spatialNullHandling = SpatialNullHandling.IGNORE;               dualDamage = false; }
            case 9  -> { slashCount = 25; percentPerSlash = 10;  hpBasis = HpBasis.MAX;     spatialNullHandling = SpatialNullHandling.IGNORE;               dualDamage = false; }
            case 14 -> { slashCount = 25; percentPerSlash = 35;  hpBasis = HpBasis.MAX;     spatialNullHandling = SpatialNullHandling.IGNORE;               dualDamage = true;  }
            case 18 -> { slashCount = 50; percentPerSlash = 50;  hpBasis = HpBasis.MAX;     spatialNullHandling = SpatialNullHandling.IGNORE;               dualDamage = true;  }
            case 20 -> { slashCount = 100; percentPerSlash = 100; hpBasis = HpBasis.MAX;    spatialNullHandling = SpatialNullHandling.IGNORE;               dualDamage = true;  }
            default -> throw new IllegalArgumentException("Unknown severance tier: " + tier);
        }
    }

    public int getTier() { return tier; }
    public int getSlashCount() { return slashCount; }
    public double getPercentPerSlash() { return percentPerSlash; }
    public HpBasis getHpBasis() { return hpBasis; }
    public SpatialNullHandling getSpatialNullHandling() { return spatialNullHandling; }
    public boolean isDualDamage() { return dualDamage; }

    /**
     * Calculates the per-slash damage value: the tier's percentage of the
     * chosen HP basis plus a flat 50.
     */
    public double calculatePerSlashDamage(double currentHp, double maxHp) {
        // Example: tier 1 against 200 current HP gives 200 * 10 / 100 + 50 = 70 per slash, and
        // tier 20 against 500 max HP gives 550. The flat 50 applies even at 0 HP.
        double base = (hpBasis == HpBasis.CURRENT) ? currentHp : maxHp;
        return base * percentPerSlash / 100.0 + 50.0;
    }

    /**
     * ThresholdEffect entry point — applies Severance with no enhancement.
     * Use the 3-arg overload (with enhanceMultiplier) when Skill Enhance bonus
     * is available at the call site.
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        applyTo(wielder, target, 0.0);
    }

    /**
     * Skill-Enhance-aware entry point. The multiplier scales the damage of
     * each slash, NOT the slash count — slash count is fixed per tier.
     */
    public void applyTo(LivingEntity wielder, LivingEntity target, double enhanceMultiplier) {
        // A dead or dying target gets no slashes scheduled.
        if (wielder == null || target == null || target.isDeadOrDying()) return;

        // Health is read once, so with the CURRENT basis every slash uses the HP at the moment of
        // the hit, not the HP left after earlier slashes.
        float baseDamage = (float) calculatePerSlashDamage(target.getHealth(), target.getMaxHealth());
        // The multiplier is a bonus on top of 1, so 0.5 turns 70 into 105 and 0.0 leaves the
        // damage unchanged.
        float damagePerSlash = (float) (baseDamage * (1.0 + enhanceMultiplier));

        // The slashes land later through the scheduler, which gets only UUIDs and a per-slash
        // damage that is already fixed.
        UltimateGenesisSystem.scheduleSeverance(
                wielder.getUUID(),
                target.getUUID(),
                damagePerSlash,
                slashCount);
    }

    @Override public void applyPassive(LivingEntity wielder) { /* attack-triggered */ }
    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue() { return tier; }
    @Override public String getAbilityId() { return abilityId; }
}
