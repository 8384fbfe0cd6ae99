package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Invisibility tiered effect.
 *
 * Uses Tensura's built-in PRESENCE_CONCEALMENT MobEffect (particles and icon hidden)
 * plus a +30% movement speed modifier while applied.
 * Tiers 1/3/5 apply a timed presence concealment; tiers 8 and above are toggles.
 *
 * Effects by tier:
 *   T1:  Presence Concealment level 0, timed, x1 damage
 *   T3:  Presence Concealment level 1, timed, x1 damage
 *   T5:  Presence Concealment level 2, timed, x3 damage
 *   T8:  Level 3, toggle, x5 damage
 *   T11: Level 4, toggle, x7 damage
 *   T15: Level 5, toggle, x9 damage, invisible_projectiles, appear_offline
 *   T18: Level 6, toggle, x11 damage, invisible_projectiles, appear_offline, analysis_block
 */
public class InvisibilityEffect implements ToggleEffect {

    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;
    /** Whether this tier uses toggle (permanent) or timed mode. */
    private final boolean isToggle;
    /** Damage multiplier granted by this tier. */
    private final double damageMultiplier;
    /** Presence Concealment amplifier level. */
    private final int amplifier;

    // ── T15+ ──
    /** T15+: invisible projectiles flag. */
    private final boolean invisibleProjectiles;
    /** T15+: appear offline flag. */
    private final boolean appearOffline;

    // ── T18 specific ──
    /** T18: analysis block flag. */
    private final boolean blockAnalysis;

    public InvisibilityEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Only tiers 1, 3, 5, 8, 11, 15 and 18 are valid; any other tier throws at construction
        // time.
        switch (tier) {
            case 1 -> {
                isToggle = false;
                amplifier = 0;
                damageMultiplier = 1.0;
                invisibleProjectiles = false;
                appearOffline = false;
                blockAnalysis = false;
            }
            case 3 -> {
                isToggle = false;
                amplifier = 1;
                damageMultiplier = 1.0;
                invisibleProjectiles = false;
                appearOffline = false;
                blockAnalysis = false;
            }
            case 5 -> {
                isToggle = false;
                amplifier = 2;
                damageMultiplier = 3.0;
                invisibleProjectiles = false;
                appearOffline = false;
                blockAnalysis = false;
            }
            case 8 -> {
                isToggle = true;
                amplifier = 3;
                damageMultiplier = 5.0;
                invisibleProjectiles = false;
                appearOffline = false;
                blockAnalysis = false;
            }
            case 11 -> {
                isToggle = true;
                amplifier = 4;
                damageMultiplier = 7.0;
                invisibleProjectiles = false;
                appearOffline = false;
                blockAnalysis = false;
            }
            case 15 -> {
                isToggle = true;
                amplifier = 5;
                damageMultiplier = 9.0;
                invisibleProjectiles = true;
                appearOffline = true;
                blockAnalysis = false;
            }
            case 18 -> {
                isToggle = true;
                amplifier = 6;
                damageMultiplier = 11.0;
                invisibleProjectiles = true;
                appearOffline = true;
                blockAnalysis = true;
            }
            default -> throw new IllegalArgumentException("Unknown invisibility tier: " + tier);
        }
    }

    // ── Public accessors ──
    public int getTier() { return tier; }
    public boolean isToggle() { return isToggle; }
    public double getDamageMultiplier() { return damageMultiplier; }
    public int getAmplifier() { return amplifier; }
    public boolean hasInvisibleProjectiles() { return invisibleProjectiles; }
    public boolean shouldAppearOffline() { return appearOffline; }
    public boolean blocksAnalysis() { return blockAnalysis; }

    @Override
    public boolean isActive() { return true; }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        // Only players are concealed; any other wielder is ignored when toggling on or off.
        if (!(wielder instanceof Player player)) return;
        applyConcealment(player, true);
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (!(wielder instanceof Player player)) return;
        applyConcealment(player, false);
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // Toggle tiers act only through onToggleOn and onToggleOff; applyTo does nothing for them.
        if (isToggle) return; // Toggle mode uses onToggleOn only
        // Non-toggle: apply presence concealment for fixed duration
        if (!(wielder instanceof Player player)) return;
        applyConcealment(player, true);
    }

    /**
     * Apply or remove Presence Concealment and the speed bonus on the wielder.
     *
     * For toggle: Integer.MAX_VALUE duration
     * For timed: 22 ticks
     */
    private void applyConcealment(Player player, boolean apply) {
        var concealmentEffect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);

        if (apply) {
            // Remove previous instance first (avoid double-stacking)
            player.removeEffect(concealmentEffect);

            // Apply the tiered Presence Concealment effect
            int duration = this.isToggle ? Integer.MAX_VALUE : 22;
            player.addEffect(new MobEffectInstance(
                    concealmentEffect,
                    duration,
                    amplifier,
                    false,   // ambient
                    false,   // visible
                    false    // showIcon
            ));

            // Replace the movement speed bonus (+30% of base)
            var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                // All tiers share one modifier id, so the player never has more than one speed
                // bonus from this effect.
                ResourceLocation modId = ResourceLocation.fromNamespaceAndPath(
                        "ultimateultimateaddon", "invisibility_speed");
                var oldMod = speedAttr.getModifier(modId);
                if (oldMod != null) speedAttr.removeModifier(oldMod);
                // Adds 30% of base speed. Example: a base of 0.1 gains 0.03. A permanent modifier
                // is saved with the player.
                speedAttr.addPermanentModifier(new AttributeModifier(modId, 0.3,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } else {
            // Remove the effect entirely on toggle off
            player.removeEffect(concealmentEffect);

            var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                ResourceLocation modId = ResourceLocation.fromNamespaceAndPath(
                        "ultimateultimateaddon", "invisibility_speed");
                var mod = speedAttr.getModifier(modId);
                if (mod != null) speedAttr.removeModifier(mod);
            }
        }
    }

    @Override
    public void applyPassive(LivingEntity wielder) {
        // No passive tick needed.
    }

    @Override
    public SkillKeyword getSourceKeyword() { return keyword; }

    @Override public int getThresholdValue() { return tier; }
    @Override public String getAbilityId() { return abilityId; }
}
