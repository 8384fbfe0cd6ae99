package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import jj.ultiamte.com.registry.ModMobEffects;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Handles the "healing" keyword thresholds.
 *
 * Activation:
 *   Tier 1:      flat 50 magicule → heal missing HP and SHP
 *   Tier 3-7:    25 magicule per HP/SHP point
 *   Tier 8-17:   20 magicule per HP/SHP point  +  clear severance
 *   Tier 18-19:  free → heal missing HP/SHP  +  clear severance + restore max HP
 *   Tier 20:     full HP/SHP + clear severance + restore max HP + remove all debuffs
 *
 * Passive: only Tier 20 does anything.
 */
public class HealingEffect implements ThresholdEffect {


    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;

    public HealingEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public boolean isActive() {
        // Always false for every tier.
        return false;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder.level().isClientSide()) return;

        // Missing amounts are computed once before branching and clamped at zero, so an entity
        // above max is never charged or healed.
        float maxHP = EffectStorage.getSeveranceMaxHealth(wielder);
        float missingHP = Math.max(0.0f, maxHP - wielder.getHealth());

        IExistence existence = TensuraStorages.getExistenceFrom(wielder);
        double maxSHP = wielder.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        double currentSHP = existence.getSpiritualHealth();
        double missingSHP = Math.max(0.0, maxSHP - currentSHP);

        // Tiers 2, below 1 and above 20 match no branch, so activation does nothing for them.
        if (tier == 1) {
            // Flat 50 magicule activation
            healActivationFlat(wielder, missingHP, existence, missingSHP, 50.0);

        } else if (tier >= 3 && tier < 8) {
            // 25 magicule per point activation
            healActivationPerHP(wielder, missingHP, missingSHP, 25.0, 25.0);

        } else if (tier >= 8 && tier < 18) {
            // 20 magicule per point activation + clear severance
            healActivationPerHP(wielder, missingHP, missingSHP, 20.0, 20.0);
            clearSeverance(wielder);

        } else if (tier >= 18 && tier < 20) {
            // Free activation (no magicule cost) — restore missing hearts
            wielder.heal(missingHP);
            // current + missing is max whenever current is below max. For example, 30 SHP with max
            // 100 becomes 100.
            existence.setSpiritualHealth(Math.min(currentSHP + missingSHP, maxSHP));
            clearSeverance(wielder);
            restoreMaxHP(wielder);

        } else if (tier == 20) {
            // Full heal — remove all debuffs + restore max hp
            wielder.heal(missingHP);
            existence.setSpiritualHealth(Math.min(currentSHP + missingSHP, maxSHP));
            clearSeverance(wielder);
            restoreMaxHP(wielder);
            clearAllDebuffs(wielder);
        }
    }

    /**
     * Passive effect: Only Tier 20 does anything on passive tick —
     * full heal + restore max hp + clear all debuffs.
     */
    @Override
    public void applyPassive(LivingEntity wielder) {
        // Tier 20 runs the full restore on every passive call, with no magicule cost.
        if (tier == 20 && !wielder.level().isClientSide()) {
            float maxHP = EffectStorage.getSeveranceMaxHealth(wielder);
            float missingHP = Math.max(0.0f, maxHP - wielder.getHealth());
            IExistence existence = TensuraStorages.getExistenceFrom(wielder);
            double maxSHP = wielder.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            double currentSHP = existence.getSpiritualHealth();
            double missingSHP = Math.max(0.0, maxSHP - currentSHP);

            if (missingHP > 0f) wielder.heal(missingHP);
            if (missingSHP > 0.0) existence.setSpiritualHealth(Math.min(currentSHP + missingSHP, maxSHP));
            clearSeverance(wielder);
            restoreMaxHP(wielder);
            clearAllDebuffs(wielder);
        }
    }

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return tier;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    /**
     * Flat magicule cost (not per point) — used for tier 1.
     */
    private void healActivationFlat(LivingEntity entity, float missingHP,
                                    IExistence existence, double missingSHP,
                                    double flatCost) {
        // A positive result is the unmet amount. This check runs before missing HP or SHP is
        // looked at, so it happens even when nothing is missing.
        double shortfall = EnergyHelper.isOutOfMagiculeConsuming(entity, flatCost, 0.0);
        if (shortfall > 0.0) return; // not enough magicule, cancel

        if (missingHP > 0f) entity.heal(missingHP);
        if (missingSHP > 0.0) {
            existence.setSpiritualHealth(Math.min(existence.getSpiritualHealth() + missingSHP,
                    entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)));
        }
    }

    /**
     * Per-point magicule cost — used for tiers 3 to 17.
     */
    private void healActivationPerHP(LivingEntity entity, float missingHP, double missingSHP,
                                     double hpCostPerPoint, double shpCostPerPoint) {
        // HP
        if (missingHP > 0f) {
            // For example, 8 missing HP at 25 per point costs 200 magicule.
            double cost = missingHP * hpCostPerPoint;
            double shortfall = EnergyHelper.isOutOfMagiculeConsuming(entity, cost, 0.0);
            if (shortfall > 0.0) {
                // The shortfall is turned back into points. For example, a shortfall of 50 at 25
                // per point drops 2 points, healing 6 of 8. If the shortfall covers all of it,
                // missingHP is at most 0 and nothing heals.
                missingHP -= (float) (shortfall / hpCostPerPoint);
            }
            if (missingHP > 0f) entity.heal(missingHP);
        }

        // SHP
        if (missingSHP > 0.0) {
            // SHP is charged separately after HP, so HP draws on the magicule first.
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            double maxSHP = entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            double cost = missingSHP * shpCostPerPoint;
            double shortfall = EnergyHelper.isOutOfMagiculeConsuming(entity, cost, 0.0);
            if (shortfall > 0.0) {
                missingSHP -= shortfall / shpCostPerPoint;
            }
            if (missingSHP > 0.0) {
                // Re-reads current SHP and caps the result at the max.
                existence.setSpiritualHealth(Math.min(existence.getSpiritualHealth() + missingSHP, maxSHP));
            }
        }
    }

    /**
     * Clears the severance amount.
     */
    private void clearSeverance(LivingEntity entity) {
        IEffect effect = TensuraStorages.getEffectFrom(entity);
        if (effect.getSeveranceAmount() > 0.0F) {
            effect.setSeveranceAmount(0.0F);
            effect.markDirty();
        }
    }

    /**
     * Restores max health by removing the "cook" attribute modifier and
     * removing the Degrading Health mob effect.
     */
    private void restoreMaxHP(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null && attr.getModifier(COOK_MODIFIER) != null) {
            attr.removeModifier(COOK_MODIFIER);
        }
        // Remove the degrading health mob effect
        Holder<MobEffect> degradingHolder = ModMobEffects.DEGRADING_HEALTH;
        if (entity.getEffect(degradingHolder) != null) entity.removeEffect(degradingHolder);
    }

    /**
     * Removes all non-beneficial mob effects from the entity.
     */
    private void clearAllDebuffs(LivingEntity entity) {
        // toList copies the matches before removing, so the live effect collection is not changed
        // while being iterated. Anything not beneficial goes, NEUTRAL included.
        entity.getActiveEffects().stream()
                .filter(effectInstance -> !effectInstance.getEffect().value().isBeneficial())
                .map(effectInstance -> effectInstance.getEffect())
                .toList()
                .forEach(entity::removeEffect);
    }

    /**
     * Tensura's "cook" max health attribute modifier ID.
     */
    private static final ResourceLocation COOK_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tensura", "cook");
}
