package jj.ultiamte.com.skill.genesis.effects;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.entity.magic.beam.GluttonyMistProjectile;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Boon activation behavior for Beelzebuth, Lord of Gluttony.
 * Activation mechanic: "Devour all you desire to satiate a never-ending hunger"
 * Emission type: NONE (no boon beams)
 *
 * - Activation: ray-casts a target and devours it with the resolved effects.
 * - Mist hold: spawns a PredatorMistProjectile of the GLUTTONY_MIST type and tracks it per player.
 * - tickMists: keeps tracked mists alive, drains magicule and applies the stored effects
 *   to entities inside the mist every DAMAGE_INTERVAL ticks.
 * - Scroll: adjusts the mist range stored on the skill instance.
 * - Devoured targets feed keywords from their unique skills into the wielder's vessel.
 */
public class GluttonyBoon implements Boon {

    // ── Constants ───────────────────────────────────────────────────────────
    private static final double HIT_RANGE = 32.0;

    // Skill ids already devoured per player; each one only feeds keywords once
    private static final Map<UUID, Set<String>> CONSUMED_SKILLS = new ConcurrentHashMap<>();

    // Active predator mist tracked per player (one at a time)
    private static final Map<UUID, ActiveMist> ACTIVE_MISTS = new ConcurrentHashMap<>();

    // Global mist tick counter for damage intervals
    private static int mistTickCounter = 0;

    // Ticks between damage applications
    private static final int DAMAGE_INTERVAL = 4;

    /**
     * Per-player mist tracking data.
     */
    private record ActiveMist(
            int mistId,
            ServerPlayer player,
            Map<SkillKeyword, ThresholdEffect> effects
    ) {}

    // Name of the origin this boon came from
    private final String originName;

    public GluttonyBoon(String originName) {
        this.originName = originName;
    }

    // ── Core Behaviors ──────────────────────────────────────────────────────
    @Override
    public boolean isActive() { return true; }

    @Override
    public EmissionType getEmissionType() { return EmissionType.NONE; }

    /**
     * This two-argument form does nothing. Activation goes through the overload that receives the
     * resolved effects.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
    }

    /**
     * Activation: devours the entity the player is looking at.
     * The given target is ignored; the target is found by a ray-cast on the server.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity fallbackTarget,
                           Map<SkillKeyword, ThresholdEffect> effects) {
        // Activation runs on the server only, and only for player wielders.
        if (wielder.level().isClientSide()) return;
        if (!(wielder instanceof ServerPlayer player)) return;

        // Ray-cast the target from the player's view
        LivingEntity target = findTarget(player);
        // Nothing is devoured when the ray-cast finds no living entity within 32 blocks.
        if (target == null) return;

        // true means the first contact kills non-ultimate targets outright.
        applyEffectsToTarget(player, target, effects, true);
    }

    // ── Mist Lifecycle ────────────────────────────────────────────────────

    /**
     * Spawns the predator mist and tracks the server-side mist entity ID
     * for external damage application.
     */
    public static boolean onMistHeld(ServerPlayer player, ManasSkillInstance instance,
                                     int heldTicks, Map<SkillKeyword, ThresholdEffect> effects) {
        CompoundTag tag = instance.getOrCreateTag();

        // Read current range, default to 20 if never set
        double range = tag.getDouble("range");
        // An unset tag reads as 0.0, so any value below the minimum of 3 is treated as never set
        // and stored as 20.
        if (range < 3.0) {
            range = 20.0;
            tag.putDouble("range", range);
        }

        // Spawn the mist; null means nothing was spawned
        EntityType<GluttonyMistProjectile> type =
                (EntityType) MiscEntityTypes.GLUTTONY_MIST.get();
        PredatorMistProjectile pmp = PredatorMistProjectile.spawnPredationMist(
                type, player, instance, 0, 0.0F,
                Pair.of(0.0, 500.0), (float) range,
                tag.getInt("blockMode"), true);
        if (pmp == null) return false;

        int mistId = pmp.getId();

        // Track the mist entity (only if we just spawned a different one)
        ActiveMist existing = ACTIVE_MISTS.get(player.getUUID());
        // Tracking is replaced only when a different mist entity comes back. While the same mist
        // is held, the effects captured when it was first tracked stay in use.
        if (existing == null || existing.mistId() != mistId) {
            // The effects map is copied, so later changes to the caller's map do not alter a
            // running mist.
            ACTIVE_MISTS.put(player.getUUID(), new ActiveMist(mistId, player, new HashMap<>(effects)));
        }

        return true;
    }

    /**
     * Adjusts the mist range stored in the skill instance's "range" NBT field.
     * New range = old range + scrollDelta, clamped to [3, 30].
     */
    public static void onMistScroll(ManasSkillInstance instance, LivingEntity entity,
                                    double scrollDelta) {
        CompoundTag tag = instance.getOrCreateTag();
        double range = tag.getDouble("range");
        // Same default as onMistHeld: a value below 3 counts as unset and starts from 20.
        if (range < 3.0) {
            range = 20.0;
        }

        // Scroll up = +range, scroll down = -range
        range += scrollDelta;
        // For example, 28 + 5 = 33 is clamped to 30, and 4 - 3 = 1 is clamped to 3.
        range = Math.max(3.0, Math.min(range, 30.0));

        tag.putDouble("range", range);
        instance.markDirty();
    }

    /**
     * Shared logic for the initial contact and for subsequent mist damage ticks.
     */
    private static void applyEffectsToTarget(ServerPlayer player, LivingEntity target,
                                              Map<SkillKeyword, ThresholdEffect> effects,
                                              boolean checkInitialKill) {
        boolean isUltimateTarget = false;
        if (target instanceof Player targetPlayer) {
            UUID targetId = targetPlayer.getUUID();
            // A player counts as an ultimate target if they have a vessel or any toggled vessel.
            if (UltimateGenesisSystem.getVessel(targetId) != null
                    || !UltimateGenesisSystem.getToggledVessels(targetId).isEmpty()) {
                isUltimateTarget = true;
            }
        }

        if (isUltimateTarget) {
            // Ultimate targets are never killed outright. They take 2000 magic damage on every
            // application, whether from activation or a mist tick.
            target.hurt(target.damageSources().magic(), 2000.0F);
            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, target);
            }
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);
        } else {
            // Apply resolved keyword effects + grant mastery
            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, target);
            }
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);

            // On the initial contact, fully consume regardless of whether they have special abilities
            if (checkInitialKill) {
                // Health is set to 0 and die() is called so death handling runs with the player as
                // the killer. Only after that is a non-player entity discarded.
                target.setHealth(0.0F);
                target.die(new DamageSource(
                        target.damageSources().genericKill().typeHolder(), player));
                // a player dies but stays in the world, to respawn
                if (!(target instanceof Player)) target.remove(Entity.RemovalReason.DISCARDED);
            }
        }

        // Check for death → keyword absorption
        if (target.isDeadOrDying() || !target.isAlive()) {
            // Absorption runs for any target that ends up dead, whether from the instant kill, the
            // 2000 damage or an effect. Surviving targets feed nothing.
            boolean absorbed = absorbKeywords(player, target);
            if (absorbed) {
                UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(player.getUUID());
                if (vessel != null) {
                    AbilityRegistry abilityRegistry = UltimateGenesisSystem.getAbilityRegistry();
                    if (abilityRegistry != null) {
                        // Once keywords are added, the vessel is re-evaluated and the refreshed
                        // record is seeded back, so thresholds reflect the new levels at once.
                        EvaluationResult refreshed = AbilityEvaluator.evaluate(vessel, abilityRegistry);
                        UltimateGenesisSystem.seedVessel(player.getUUID(), refreshed.record());
                    }
                }
            }
        }
    }

    /**
     * Ticks all tracked mists: keeps them alive, drains magicule, applies the stored
     * effects to entities inside, and drops mists whose owner or entity is gone.
     */
    public static void tickMists() {
        // One counter is shared by all mists, so every tracked mist damages on the same ticks:
        // counter values 4, 8, 12 and so on.
        mistTickCounter++;

        // Returning true drops the mist from tracking. After that its life is no longer refreshed.
        ACTIVE_MISTS.entrySet().removeIf(entry -> {
            ActiveMist am = entry.getValue();
            ServerPlayer player = am.player();
            if (player == null || !player.isAlive()) return true;

            // The mist is looked up in the owner's current level. If it is missing or dead there,
            // tracking ends.
            Entity mist = player.level().getEntity(am.mistId());
            if (mist == null || !mist.isAlive()) return true;

            if (mist instanceof PredatorMistProjectile pmp) {
                // Keep the mist alive while it is tracked
                pmp.setLife(60);
                // Passive drain every tick; the mist is removed when magicule runs out
                double costPerTick = 25.0 * 20.0;  // 500 MP per tick
                // Worked number: 25 × 20 = 500 magicule per tick, which is 10,000 per second at 20
                // ticks per second. A positive shortfall removes the mist at once.
                double shortfall = EnergyHelper.isOutOfMagiculeConsuming(player, costPerTick, 0);
                if (shortfall > 0) {
                    mist.remove(Entity.RemovalReason.DISCARDED);
                    return true;
                }

                // Apply stored effects to entities inside the mist every DAMAGE_INTERVAL ticks
                if (mistTickCounter % DAMAGE_INTERVAL == 0) {
                    // The area is a cube of half-width range around the mist, not a sphere. For
                    // example, range 20 gives a 40-block edge.
                    float range = pmp.getAttackingRange();
                    AABB area = new AABB(
                            mist.getX() - range, mist.getY() - range, mist.getZ() - range,
                            mist.getX() + range, mist.getY() + range, mist.getZ() + range);

                    for (LivingEntity target : player.level().getEntitiesOfClass(
                            LivingEntity.class, area,
                            e -> e != player && e.isAlive() && !e.isAlliedTo(player))) {
                        // false means mist ticks never kill outright; normal targets only receive
                        // the stored effects each interval.
                        applyEffectsToTarget(player, target, am.effects(), false);
                    }
                }
                // false keeps the mist tracked.
                return false;
            }
            // The entity under the tracked id is not a predator mist, so tracking ends.
            return true;
        });
    }

    /**
     * Absorbs keywords from a dead entity's non-temporary unique skills at +1 each.
     * Only skills with a non-empty keyword profile count. Keywords the player's vessel
     * already has increase, and IGNORE, GRAVITY, ENERGY_REGEN and ANTI_SKILL always increase.
     * Each skill is absorbed only once per player via CONSUMED_SKILLS.
     */
    private static boolean absorbKeywords(ServerPlayer player, LivingEntity target) {
        // Entities without skill storage feed nothing.
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null) return false;

        SkillKeywordRegistry registry = ultimateultimateaddon.SKILL_KEYWORD_REGISTRY;
        UUID playerId = player.getUUID();
        // This per-player set persists across kills, so a unique skill feeds keywords at most once
        // per devourer.
        Set<String> consumed = CONSUMED_SKILLS.computeIfAbsent(playerId, k -> new HashSet<>());
        boolean anyAbsorbed = false;

        for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
            // Only permanent unique skills with non-negative mastery count.
            if (inst.isTemporarySkill()) continue;
            if (inst.getMastery() < 0) continue;
            if (!inst.is(TensuraSkillTags.UNIQUE_SKILLS)) continue;

            ManasSkill skill = inst.getSkill();
            if (skill == null) continue;
            String skillId = skill.getRegistryName().toString();
            if (consumed.contains(skillId)) continue;

            Map<SkillKeyword, Integer> targetProfile = registry.getKeywordProfile(skillId);
            // Skills missing from the keyword registry or with an empty profile are skipped and
            // not marked consumed.
            if (targetProfile == null || targetProfile.isEmpty()) continue;

            UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(playerId);
            if (vessel == null) continue;
            Map<SkillKeyword, Integer> vesselProfile = vessel.keywordProfile();

            boolean contributed = false;

            // First pass: +1 to each positive keyword the vessel already has. A target value of 7
            // still adds only 1.
            for (Map.Entry<SkillKeyword, Integer> entry : targetProfile.entrySet()) {
                SkillKeyword kw = entry.getKey();
                int targetValue = entry.getValue();
                if (targetValue <= 0) continue;
                if (!vesselProfile.containsKey(kw)) continue;

                UltimateGenesisSystem.applyKeywordUpgrade(playerId, kw, 1);
                contributed = true;
            }

            for (Map.Entry<SkillKeyword, Integer> entry : targetProfile.entrySet()) {
                SkillKeyword kw = entry.getKey();
                // Second pass: these four keywords are granted at +1 even when the vessel lacks
                // them.
                if (kw != SkillKeyword.IGNORE
                        && kw != SkillKeyword.GRAVITY
                        && kw != SkillKeyword.ENERGY_REGEN
                        && kw != SkillKeyword.ANTI_SKILL) {
                    continue;
                }
                // +1 once: positive values only, and not again for a keyword the vessel already has
                if (entry.getValue() <= 0 || vesselProfile.containsKey(kw)) continue;
                UltimateGenesisSystem.applyKeywordUpgrade(playerId, kw, 1);
                contributed = true;
            }

            // A skill is marked consumed only if it contributed. A skill with no matching keywords
            // can feed again once the vessel gains them.
            if (contributed) {
                consumed.add(skillId);
                anyAbsorbed = true;
            }
        }
        return anyAbsorbed;
    }

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {
    }

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> profile) {
    }

    // ── Flags ──────────────────────────────────────────────────────────────
    @Override
    public String getOriginName() { return originName; }

    @Override
    public String getDisplayName() { return "Beelzebuth, Lord of Gluttony"; }

    @Override
    public String getDescription() { return "Devour all you desire to satiate a never-ending hunger"; }

    // ── Targeting Helpers ──────────────────────────────────────────────────
    private LivingEntity findTarget(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HIT_RANGE));
        // The search box covers the full 32-block reach plus 1 block of padding, so entities along
        // the ray are candidates.
        AABB bb = player.getBoundingBox()
                .expandTowards(look.scale(HIT_RANGE))
                .inflate(1.0);

        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                player.level(), player, start, end, bb,
                e -> e instanceof LivingEntity && e != player, 0.0f);

        return hitResult != null ? (LivingEntity) hitResult.getEntity() : null;
    }
}
