/*
 * Registers seven harmful mob effects through one deferred register under "ultimateultimateaddon"
 * and defines the classes behind six of them. Unpredictable and Unstable change Tensura dodge
 * attributes through fixed-id modifiers, which are removed and re-added on application and removed
 * again when the effect ends. Rapid Disintegration, Degrading Health and Decrepit keep per-entity
 * state in static maps keyed by UUID. That state is filled when the effect starts and cleared in
 * onMobRemoved, which runs when the entity leaves the world with the effect active. Decrepit also
 * sets a persistent-data flag that other code can read through isDecrepitActive.
 */
package jj.ultiamte.com.registry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.UltimateVesselSkill;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMobEffects {

    /**
     * Every holder below comes from this register, so it must be attached to the mod event bus
     * before any of them resolve.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "ultimateultimateaddon");

    // ── Unpredictable ─────────────────────────────────────────────────────────
    /**
     * I: dodge negate chance -50%, II 이상: -100%
     */
    public static final DeferredHolder<MobEffect, MobEffect> UNPREDICTABLE =
            MOB_EFFECTS.register("unpredictable", UnpredictableEffect::new);

    // ── Resistance Degrade ────────────────────────────────────────────────────
    public static final DeferredHolder<MobEffect, MobEffect> RESISTANCE_DEGRADE =
            MOB_EFFECTS.register("resistance_degrade",
                    () -> new MobEffect(MobEffectCategory.HARMFUL, 0x556B2F) {});

    // ── Unstable ──────────────────────────────────────────────────────────────
    /** 근접/투사체 자동 회피 확률이 감소한다. */
    public static final DeferredHolder<MobEffect, MobEffect> UNSTABLE =
            MOB_EFFECTS.register("unstable", UnstableEffect::new);

    // ── Rapid Disintegration ──────────────────────────────────────────────────
    /** 매 틱 마법 피해를 주며, 피해량이 틱마다 1씩 증가한다. */
    public static final DeferredHolder<MobEffect, MobEffect> RAPID_DISINTEGRATION =
            MOB_EFFECTS.register("rapid_disintegration", RapidDisintegrationEffect::new);

    // ── Degrading Health ──────────────────────────────────────────────────────
    /**
     * 효과 시작 시 원래 최대 HP를 저장하고, 복원 시 되돌린다.
     * 체력이 최대 HP를 초과하면 클램핑.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DEGRADING_HEALTH =
            MOB_EFFECTS.register("degrading_health", DegradingHealthEffect::new);

    // ── Viral Infection ───────────────────────────────────────────────────────
    /** 3초마다 해로운 다른 효과들의 레벨+1, 지속시간+10초 증가. */
    public static final DeferredHolder<MobEffect, MobEffect> VIRAL_INFECTION =
            MOB_EFFECTS.register("viral_infection", ViralInfectionEffect::new);

    // ── Decrepit ──────────────────────────────────────────────────────────────
    /** 플레이어의 스킬 토글을 모두 끈다 (UltimateVesselSkill 제외). 해제 시 원래 상태 복원. */
    public static final DeferredHolder<MobEffect, MobEffect> DECREPIT =
            MOB_EFFECTS.register("decrepit", DecrepitEffect::new);

    // ══════════════════════════════════════════════════════════════════════════
    // Unpredictable
    // ══════════════════════════════════════════════════════════════════════════
    public static class UnpredictableEffect extends MobEffect {

        /**
         * The fixed id is how the same modifier is found again, both to replace it and to remove
         * it.
         */
        private static final ResourceLocation DODGE_IGNORE_MODIFIER =
                ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "unpredictable_dodge_ignore");

        public UnpredictableEffect() {
            super(MobEffectCategory.HARMFUL, 0x8B008B);
        }

        @Override
        public void addAttributeModifiers(AttributeMap attributeMap, int amplifier) {
            double amount = amplifier >= 1 ? -1.0 : -0.5;
            AttributeInstance attr = attributeMap.getInstance(TensuraAttributes.DODGE_NEGATE_CHANCE);
            if (attr != null) {
                // The existing modifier is removed first because adding one whose id is already on
                // the attribute throws. This lets a re-application at a different level swap the
                // amount cleanly.
                attr.removeModifier(DODGE_IGNORE_MODIFIER);
                attr.addPermanentModifier(new AttributeModifier(DODGE_IGNORE_MODIFIER, amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        @Override
        public void removeAttributeModifiers(AttributeMap attributeMap) {
            // Only this effect's modifier is removed, so other modifiers on the attribute stay in
            // place.
            AttributeInstance attr = attributeMap.getInstance(TensuraAttributes.DODGE_NEGATE_CHANCE);
            if (attr != null) {
                attr.removeModifier(DODGE_IGNORE_MODIFIER);
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Unstable
    // ══════════════════════════════════════════════════════════════════════════
    public static class UnstableEffect extends MobEffect {

        private static final ResourceLocation MELEE_MODIFIER =
                ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "unstable_melee");
        private static final ResourceLocation PROJ_MODIFIER =
                ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "unstable_proj");

        public UnstableEffect() {
            super(MobEffectCategory.HARMFUL, 0x4B0082);
        }

        @Override
        public void addAttributeModifiers(AttributeMap attributeMap, int amplifier) {
            // The amount is -1.0 at every amplifier, so ADD_MULTIPLIED_BASE subtracts the whole
            // base from both chances. For example, a base of 0.3 becomes 0 whatever the level.
            double amount = -1.0;
            AttributeInstance meleeAttr = attributeMap.getInstance(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
            if (meleeAttr != null) {
                // Removing before adding keeps exactly one modifier per id when the effect is
                // applied again.
                meleeAttr.removeModifier(MELEE_MODIFIER);
                meleeAttr.addPermanentModifier(new AttributeModifier(MELEE_MODIFIER, amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            AttributeInstance projAttr = attributeMap.getInstance(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
            if (projAttr != null) {
                projAttr.removeModifier(PROJ_MODIFIER);
                projAttr.addPermanentModifier(new AttributeModifier(PROJ_MODIFIER, amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        @Override
        public void removeAttributeModifiers(AttributeMap attributeMap) {
            // Each attribute is checked for null separately, because an entity may have one dodge
            // attribute without the other.
            AttributeInstance meleeAttr = attributeMap.getInstance(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
            if (meleeAttr != null) meleeAttr.removeModifier(MELEE_MODIFIER);
            AttributeInstance projAttr = attributeMap.getInstance(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
            if (projAttr != null) projAttr.removeModifier(PROJ_MODIFIER);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Rapid Disintegration
    // ══════════════════════════════════════════════════════════════════════════
    public static class RapidDisintegrationEffect extends MobEffect {

        /**
         * Counts damage ticks per entity UUID, shared by every entity that has this effect. An
         * entry exists from the effect's start until the entity is removed.
         */
        private static final Map<UUID, Integer> TICK_COUNT = new ConcurrentHashMap<>();

        public RapidDisintegrationEffect() {
            super(MobEffectCategory.HARMFUL, 0x006400);
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            // Resetting to 0 makes a fresh application start the damage ramp from 1 again.
            TICK_COUNT.put(entity.getUUID(), 0);
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            UUID id = entity.getUUID();
            // merge stores 1 for a missing key and otherwise adds 1, so the hits go 1, 2, 3 and so
            // on, with the amplifier playing no part. After 20 ticks the latest hit is 20 and the
            // total is 210, before any damage reduction.
            int ticks = TICK_COUNT.merge(id, 1, Integer::sum);
            entity.hurt(entity.damageSources().magic(), ticks);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Returning true makes the damage run on every tick at every level.
            return true;
        }

        @Override
        public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) {
            // Drops the counter when the entity leaves the world, so its UUID entry doesn't stay
            // in the map.
            TICK_COUNT.remove(entity.getUUID());
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Degrading Health
    // ══════════════════════════════════════════════════════════════════════════
    public static class DegradingHealthEffect extends MobEffect {

        /**
         * Holds the base max-health value recorded when the effect first starts, keyed by UUID.
         * tryRestore takes the entry out.
         */
        private static final Map<UUID, Double> ORIGINAL_MAX_HP = new HashMap<>();

        public DegradingHealthEffect() {
            super(MobEffectCategory.HARMFUL, 0x8B0000);
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            // Only the first recorded value is kept, so starting the effect again while an entry
            // exists doesn't overwrite the saved base with the current one.
            if (!ORIGINAL_MAX_HP.containsKey(entity.getUUID())) {
                AttributeInstance maxHp = entity.getAttribute(Attributes.MAX_HEALTH);
                if (maxHp != null) {
                    // The base value is saved rather than getMaxHealth, so modifiers from other
                    // sources don't end up in the restored figure.
                    ORIGINAL_MAX_HP.put(entity.getUUID(), maxHp.getBaseValue());
                }
            }
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Returning false means the effect does nothing per tick; this class only saves and
            // restores the base.
            return false;
        }

        /**
         * Removing and reading the entry in one step means a second call for the same entity finds
         * nothing and does nothing. After the base is reset, health above the new maximum is
         * clamped; for example, health 25 against a restored maximum of 20 becomes 20.
         */
        public static void tryRestore(LivingEntity entity) {
            Double original = ORIGINAL_MAX_HP.remove(entity.getUUID());
            if (original != null) {
                AttributeInstance maxHp = entity.getAttribute(Attributes.MAX_HEALTH);
                if (maxHp != null) {
                    maxHp.setBaseValue(original);
                    if (entity.getHealth() > entity.getMaxHealth()) {
                        entity.setHealth(entity.getMaxHealth());
                    }
                }
            }
        }

        @Override
        public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) {
            // Restores the saved base when the entity leaves the world with the effect still
            // active.
            tryRestore(entity);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Viral Infection
    // ══════════════════════════════════════════════════════════════════════════
    public static class ViralInfectionEffect extends MobEffect {

        public ViralInfectionEffect() {
            super(MobEffectCategory.HARMFUL, 0x9ACD32);
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Iterates over a copy because addEffect below changes the entity's active effects
            // during the loop.
            for (MobEffectInstance instance : List.copyOf(entity.getActiveEffects())) {
                // Skips itself, so its own level and duration never escalate.
                if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                        && instance.getEffect().value() != this) {
                    // Adds 200 ticks (10 seconds) up to 999999 and one amplifier level up to 255.
                    // For example, Poison at amplifier 0 with 100 ticks left becomes amplifier 1
                    // with 300 ticks.
                    int newDuration  = Math.min(instance.getDuration() + 200, 999999);
                    int newAmplifier = Math.min(instance.getAmplifier() + 1, 255);
                    entity.addEffect(new MobEffectInstance(instance.getEffect(), newDuration, newAmplifier));
                }
            }
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Fires when the remaining duration is a positive multiple of 60 ticks (every 3
            // seconds). With 200 ticks left it runs at 180, 120 and 60, not at 0, and an infinite
            // duration of -1 never fires.
            return duration > 0 && duration % 60 == 0;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Decrepit
    // ══════════════════════════════════════════════════════════════════════════
    public static class DecrepitEffect extends MobEffect {

        /**
         * Snapshot of each learned skill's toggle state per player, keyed by UUID and then by
         * skill id. It is taken at start and used up in onMobRemoved.
         */
        private static final Map<UUID, Map<ResourceLocation, Boolean>> SAVED_TOGGLE_STATES =
                new ConcurrentHashMap<>();

        public DecrepitEffect() {
            super(MobEffectCategory.HARMFUL, 0x2F4F4F);
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            // Only players have a skill storage here, and the early return on the client keeps the
            // snapshot and toggle changes on the server.
            if (!(entity instanceof Player player)) return;
            if (entity.level().isClientSide()) return;

            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            if (storage == null) return;

            Map<ResourceLocation, Boolean> savedStates = new HashMap<>();

            for (ManasSkillInstance instance : storage.getLearnedSkills()) {
                // UltimateVesselSkill is skipped here and again when restoring, so its toggle is
                // never touched.
                if (instance.getSkill() instanceof UltimateVesselSkill) continue;

                ResourceLocation skillId = instance.getSkillId();
                boolean wasToggled = instance.getOrCreateTag().getBoolean("toggled");
                // Every learned skill is recorded, including ones already off, but restoring only
                // acts on entries that are true.
                savedStates.put(skillId, wasToggled);

                // Only skills that were on are changed and marked dirty, so untouched skills
                // aren't flagged for no reason.
                if (wasToggled) {
                    instance.getOrCreateTag().putBoolean("toggled", false);
                    instance.markDirty();
                }
            }

            // Putting the map replaces any earlier snapshot for the same player. The persistent
            // flag is what isDecrepitActive reads.
            SAVED_TOGGLE_STATES.put(entity.getUUID(), savedStates);
            entity.getPersistentData().putBoolean("ultimate_decrepit_active", true);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }

        @Override
        public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) {
            if (!(entity instanceof Player player)) return;
            if (entity.level().isClientSide()) return;

            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            if (storage == null) return;

            // The snapshot is taken out of the map so it is used only once. With no snapshot the
            // method returns early and the flag is left as it is.
            Map<ResourceLocation, Boolean> savedStates = SAVED_TOGGLE_STATES.remove(entity.getUUID());
            if (savedStates == null) return;

            for (ManasSkillInstance instance : storage.getLearnedSkills()) {
                if (instance.getSkill() instanceof UltimateVesselSkill) continue;

                ResourceLocation skillId = instance.getSkillId();
                Boolean wasToggled = savedStates.get(skillId);

                // Only skills saved as true are switched back on. Skills that were off at the
                // start, or learned since, keep their current state.
                if (wasToggled != null && wasToggled) {
                    instance.getOrCreateTag().putBoolean("toggled", true);
                    instance.markDirty();
                }
            }

            entity.getPersistentData().putBoolean("ultimate_decrepit_active", false);
        }

        /**
         * Reads the persistent-data flag rather than the active effect list. A missing key reads
         * as false.
         */
        public static boolean isDecrepitActive(LivingEntity entity) {
            return entity.getPersistentData().getBoolean("ultimate_decrepit_active");
        }
    }
}
