/*
 * Gives a boon with two actions. Activating it fully restores whatever living entity a player is
 * looking at. Hitting an entity with it infects that entity and then runs the wielder's keyword
 * effects. For activation, onActivate asks findTarget for an entity along the player's line of
 * sight, then fullHeal runs private helpers in a fixed order: energy refill, severance, max-health
 * reductions, HP, harmful effects, mind control, then temporary owner. Both actions do nothing on
 * the client side. Activation also does nothing when the wielder is not a player or the look line
 * hits no living entity.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jj.ultiamte.com.registry.ModMobEffects;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Healer Boon — "Nergal, Lord of Pestilence" ultimate ability.
 *
 * Activation Effect: Full heal on the entity the player is looking at.
 *   Full heal: restores HP, SHP, magicule, EP — removes harmful effects
 *   including mind-control, removes degrading health and the max HP modifier.
 *
 * Hit Effect: attacking an entity gives it a permanent "viral infection".
 *
 * Emission Type: NONE.
 */
public class HealerBoon implements Boon {

    /**
     * Identifies Tensura's "cook" modifier on max health; restoreMaxHP removes it so the later
     * heal is capped by the unreduced maximum.
     */
    private static final ResourceLocation COOK_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("tensura", "cook");

    /**
     * Used only by getOriginName.
     */
    private final String originName;

    public HealerBoon(String originName) {
        this.originName = originName;
    }

    @Override
    public boolean isActive() {
        // Always active, unlike keyword effects whose activity depends on their threshold.
        return true;
    }

    @Override
    public EmissionType getEmissionType() {
        return EmissionType.NONE;
    }

    // ── Activation Effect: Full Heal ──────────────────────────────────────

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        if (wielder.level().isClientSide()) return;

        // The target argument is not used; the entity to heal always comes from the wielder's line
        // of sight.
        LivingEntity healTarget = findTarget(wielder);
        if (healTarget == null) return;

        fullHeal(healTarget);
    }

    // ── Hit Effect: Viral Infection ───────────────────────────────────────

    @Override
    public void onHitEntity(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        if (wielder.level().isClientSide()) return;
        // The infection is added with Integer.MAX_VALUE ticks as its duration, so it effectively
        // never runs out.
        if (target == null) return;

        // Apply viral infection
        target.addEffect(new MobEffectInstance(
                ModMobEffects.VIRAL_INFECTION,
                Integer.MAX_VALUE,
                0,
                false,
                true
        ));

        // Also apply all regular keyword threshold effects
        for (ThresholdEffect effect : effects.values()) {
            // Runs every supplied threshold effect against the same target after the infection is
            // added. After the loop, mastery is granted on every hit that passed the two checks
            // above.
            effect.applyTo(wielder, target);
        }

        // Grant mastery for Ultimate activation
        UltimateVesselSkill.grantMasteryForUltimateActivation(wielder);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private LivingEntity findTarget(LivingEntity wielder) {
        // Only players are traced, using their eye position and look direction.
        if (wielder instanceof Player player) {
            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.scale(64.0));
            // The player's box is swept 64 blocks along the look vector and grown by 1 in all
            // directions, so it covers every entity the segment can reach.
            AABB bb = player.getBoundingBox().expandTowards(look.scale(64.0)).inflate(1.0);

            // Tests entities only, with no block check. The 0.0f margin means an entity is hit
            // only if the segment crosses its own bounding box, and the nearest such entity is
            // returned.
            EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                    player.level(),
                    player,
                    start,
                    end,
                    bb,
                    e -> e instanceof LivingEntity && e != player,
                    0.0f
            );

            // The cast holds because the filter above accepts only LivingEntity instances other
            // than the player.
            return hitResult != null ? (LivingEntity) hitResult.getEntity() : null;
        }

        // Non-player wielders have no target
        return null;
    }

    /**
     * Severance and max-health reductions are cleared before the HP heal, so the maximum read in
     * step 4 is the restored one.
     */
    private void fullHeal(LivingEntity entity) {
        // 1. Full SHP, magicule, EP
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // Entities without existence storage skip the energy refill, but every later step still
        // runs.
        if (existence != null) {
            double maxSHP = entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            existence.setSpiritualHealth(maxSHP);
            existence.setMagicule(EnergyHelper.getMaxMagicule(entity));
            existence.setEP(EnergyHelper.getMaxEP(entity));
        }

        // 2. Clear severance
        clearSeverance(entity);

        // 3. Restore max HP attribute
        restoreMaxHP(entity);

        // 4. Full HP restore, up to the max HP the reductions no longer cap
        float maxHP = EffectStorage.getSeveranceMaxHealth(entity);
        // Healing by the full maximum always reaches the cap, because LivingEntity.heal clamps
        // health to the max. For example, with max 20 and health 3, heal(20) leaves health at 20.
        entity.heal(maxHP);

        // 5. Remove all negative/harmful mob effects
        clearNegativeEffects(entity);

        // 6. Remove mind-control
        removeMindControl(entity);

        // 7. Clear temporary owner
        clearTemporaryOwner(entity);
    }

    private void clearSeverance(LivingEntity entity) {
        IEffect effect = TensuraStorages.getEffectFrom(entity);
        // Writes and marks the storage dirty only when severance is above zero, so an entity with
        // no severance is left untouched.
        if (effect.getSeveranceAmount() > 0.0F) {
            effect.setSeveranceAmount(0.0F);
            effect.markDirty();
        }
    }

    private void restoreMaxHP(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(Attributes.MAX_HEALTH);
        // The attribute can be null on entities without max health, and the modifier is removed
        // only when it is present.
        if (attr != null && attr.getModifier(COOK_MODIFIER) != null) {
            attr.removeModifier(COOK_MODIFIER);
        }
        // Remove the degrading health mob effect
        Holder<MobEffect> degradingHolder = ModMobEffects.DEGRADING_HEALTH;
        if (entity.getEffect(degradingHolder) != null) {
            entity.removeEffect(degradingHolder);
        }
    }

    private void clearNegativeEffects(LivingEntity entity) {
        // Remove mob effects that are harmful
        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : entity.getActiveEffects()) {
            // Only the HARMFUL category is removed; NEUTRAL and BENEFICIAL effects stay.
            if (inst.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                toRemove.add(inst.getEffect());
            }
        }
        // Remove after collecting — avoids ConcurrentModificationException
        for (Holder<MobEffect> h : toRemove) {
            // Removal runs over the collected list, not over the live effect collection being
            // iterated above.
            entity.removeEffect(h);
        }
    }

    private void removeMindControl(LivingEntity entity) {
        // The mind-control effect is resolved to a holder through Tensura's lookup so that
        // getEffect and removeEffect can use it.
        Holder<MobEffect> mindControl = TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL);
        if (entity.getEffect(mindControl) != null) {
            entity.removeEffect(mindControl);
        }
    }

    private void clearTemporaryOwner(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // Clears the temporary owner, and marks storage dirty, only when one is set.
        if (existence != null && existence.getTemporaryOwner() != null) {
            existence.setTemporaryOwner(null);
            existence.markDirty();
        }
    }

    // ── Metadata ────────────────────────────────────────────────────────────

    @Override
    public String getOriginName() {
        return originName;
    }

    @Override
    public String getDisplayName() {
        // The display name is fixed and does not depend on originName.
        return "Nergal, Lord of Pestilence";
    }

    @Override
    public String getDescription() {
        return "Infect others with a sickness that only you can cure.";
    }
}
