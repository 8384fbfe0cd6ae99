/*
 * Maps a luck threshold tier to fixed dodge-ignore, crit and dodge chances, which it exposes
 * through getters. Its only effect on the wielder is two boolean flags in that entity's persistent
 * data. The constructor picks every value from one switch on the tier. The toggle hooks set the
 * flags when Luck is turned on and clear both when it is turned off. The static checks read the
 * same keys, so callers can test any entity without holding an effect instance, and applyTo and
 * applyPassive do nothing.
 */
package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * No-miss / crit effects for thresholds 1, 3, 5, 8, 10, 15, and 20.
 *
 * Luck must be toggled on for these effects to be marked active on the wielder.
 */
public class LuckDodgeCritEffect implements ToggleEffect {
    /**
     * The tier is also the value returned by getThresholdValue.
     */
    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;
    private final double dodgeIgnore;
    private final double critChance;
    private final double dodgeChance;
    private final boolean dodgeIgnoreImmunity;

    public LuckDodgeCritEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;
        // Chances are fractions from 0 to 1, and the tiers only ever raise them; for example, tier
        // 8 gives dodgeIgnore 0.5, critChance 0.5 and dodgeChance 0.75.
        switch (tier) {
            case 1:
                this.dodgeIgnore = 0.25;
                this.critChance = 0;
                this.dodgeChance = 0.25;
                this.dodgeIgnoreImmunity = false;
                break;
            case 3:
                this.dodgeIgnore = 0.5;
                this.critChance = 0;
                this.dodgeChance = 0.5;
                this.dodgeIgnoreImmunity = false;
                break;
            case 5:
                this.dodgeIgnore = 0.5;
                this.critChance = 0.5;
                this.dodgeChance = 0.5;
                this.dodgeIgnoreImmunity = false;
                break;
            case 8:
                this.dodgeIgnore = 0.5;
                this.critChance = 0.5;
                this.dodgeChance = 0.75;
                this.dodgeIgnoreImmunity = false;
                break;
            case 10:
                this.dodgeIgnore = 0.75;
                this.critChance = 1.0;
                this.dodgeChance = 0.75;
                this.dodgeIgnoreImmunity = false;
                break;
            case 15:
                this.dodgeIgnore = 1.0;
                this.critChance = 1.0;
                this.dodgeChance = 1.0;
                this.dodgeIgnoreImmunity = false;
                break;
            case 20:
                this.dodgeIgnore = 1.0;
                this.critChance = 1.0;
                this.dodgeChance = 1.0;
                // Tier 20 is the only case that sets immunity.
                this.dodgeIgnoreImmunity = true;
                break;
            default:
                // Only the seven listed tiers construct, so tier 2 throws here rather than falling
                // back to tier 1.
                throw new IllegalArgumentException("Unknown luck/dodge-crit tier: " + tier);
        }
    }

    public int getTier() { return tier; }
    public double getDodgeIgnore() { return dodgeIgnore; }
    public double getCritChance() { return critChance; }
    public double getDodgeChance() { return dodgeChance; }
    public boolean hasDodgeIgnoreImmunity() { return dodgeIgnoreImmunity; }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No direct per-attack application here.
    }

    @Override
    public void applyPassive(LivingEntity wielder) { /* no passive */ }

    @Override
    public SkillKeyword getSourceKeyword() { return keyword; }

    @Override
    public int getThresholdValue() { return tier; }

    @Override
    public String getAbilityId() { return abilityId; }

    /** Check if an entity has dodge-ignore immunity from Tier 20. */
    public static boolean hasDodgeIgnoreImmunity(LivingEntity entity) {
        if (entity == null) return false;
        // Reads the flag set by onToggleOn; an entity that never had it set reads false.
        return entity.getPersistentData().getBoolean("ultimate_luck_dodge_immunity");
    }

    /** Check if an entity has an active LUCK keyword effect. */
    public static boolean hasLuckKeywordActive(LivingEntity attacker) {
        if (attacker == null) return false;
        return attacker.getPersistentData().getBoolean("ultimate_luck_keyword_active");
    }

    // ── ToggleEffect hooks ──

    @Override
    public void onToggleOn(LivingEntity wielder) {
        // Only a tier 20 effect writes immunity, and lower tiers leave any existing flag
        // untouched.
        if (wielder != null && dodgeIgnoreImmunity) {
            wielder.getPersistentData().putBoolean("ultimate_luck_dodge_immunity", true);
        }
        // Mark that LUCK keyword is active when Luck is toggled on.
        if (wielder != null && dodgeIgnore > 0) {
            // Every tier has a dodgeIgnore above zero, so each constructed effect sets this flag.
            wielder.getPersistentData().putBoolean("ultimate_luck_keyword_active", true);
        }
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        // Both flags are cleared whatever this effect's tier, so toggling off any tier's effect
        // also clears immunity that a tier 20 effect set.
        if (wielder != null) {
            wielder.getPersistentData().putBoolean("ultimate_luck_dodge_immunity", false);
            wielder.getPersistentData().putBoolean("ultimate_luck_keyword_active", false);
        }
    }
}
