/*
 * Runs one vessel's Ultimate Skill by reading the vessel record from the instance tag on every
 * event and re-resolving its effects and boon against the shared ability registry. Key presses,
 * holds, releases and scrolls are turned into an ordered list of modes, and each mode is sent to
 * the boon, a creation menu, a keyword effect, Imaginary Space storage or the Gluttony mist. Each
 * server tick applies passives, the boon's perception tick, energy regen every 20 ticks and any
 * active gravity area. Melee hits go to the boon, or to every effect when there is none, with a
 * shared UUID set blocking re-entry. A client-side lookup that can be set statically supplies the
 * display name.
 */
package jj.ultiamte.com.skill;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.genesis.effects.AbsoluteEndBoon;
import jj.ultiamte.com.skill.genesis.effects.EnergyRegenEffect;
import jj.ultiamte.com.skill.genesis.effects.FullCreationsMenu;
import jj.ultiamte.com.skill.genesis.effects.GenesisSeveranceProjectile;
import jj.ultiamte.com.skill.genesis.effects.GluttonyBoon;
import jj.ultiamte.com.skill.genesis.effects.GravityEffect;
import jj.ultiamte.com.skill.genesis.effects.ImaginarySpaceManager;
import jj.ultiamte.com.skill.genesis.effects.SpatialStorageEffect;
import jj.ultiamte.com.skill.genesis.effects.UltimateCreationMenu;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ultimate skill occupying one vessel slot. Its vessel is the instance tag's
 * {@code vessel_record}; its effects and boon are re-resolved from the ability registry.
 *
 * <p>Modes, in order: 0 the origin boon; Creator only: 1 Full Creations, 2 Ultimate
 * Creation; one per keyword whose resolved effect is active; storage
 * (Spatial Storage Area); Gluttony only: the mist. Their number is the
 * {@code mode_count} of {@link GenesisNbtHandler}.</p>
 */
public class UltimateVesselSkill extends Skill implements IAbilityCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(UltimateVesselSkill.class);

    /** Cooldown in ticks after a creation through a Creator menu. */
    public static final int CREATION_COOLDOWN = 24000;

    /**
     * Reach passed to the target picker in lookedAt, used for boon activation, keyword effects and
     * storage.
     */
    private static final double TARGET_RANGE = 32.0;
    /**
     * Owners whose hit handling is in progress; onDamageEntity adds the owner first and removes it
     * in a finally block, so damage dealt by the effects that raises onDamageEntity again for the
     * same owner returns at once.
     */
    private static final Set<UUID> HITTING = ConcurrentHashMap.newKeySet();
    /**
     * Stays null until setClientInstanceFinder is called; while it is null, getName uses the
     * default name.
     */
    private static Function<ResourceLocation, ManasSkillInstance> clientInstanceFinder;

    private enum Kind { BOON, FULL_CREATIONS, ULTIMATE_CREATION, KEYWORD, STORAGE, MIST }

    /**
     * The effect is set only for KEYWORD modes; every other kind carries null.
     */
    private record Mode(Kind kind, ThresholdEffect effect) {
    }

    public UltimateVesselSkill() {
        super(SkillType.ULTIMATE);
    }

    /** Sets how the client finds the local player's instance of a skill (for its name). */
    public static void setClientInstanceFinder(Function<ResourceLocation, ManasSkillInstance> finder) {
        clientInstanceFinder = finder;
    }

    /** Adds a mastery point to every vessel instance of the wielder. */
    public static void grantMasteryForUltimateActivation(LivingEntity wielder) {
        // A null wielder, or one without skill storage, returns without changing anything.
        SkillStorage storage = wielder == null ? null : SkillAPI.getSkillsFrom(wielder);
        if (storage == null) return;
        // Iterates a snapshot, so changes made to the learned skills by addMasteryPoint cannot
        // disturb the loop.
        for (ManasSkillInstance instance : List.copyOf(storage.getLearnedSkills())) {
            if (instance.getSkill() instanceof UltimateVesselSkill) {
                instance.addMasteryPoint(wielder);
                instance.markDirty();
            }
        }
        // The storage is marked dirty even when no vessel instance was found.
        storage.markDirty();
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new UltimateVesselSkillInstance(this);
    }

    /** The origin display name of the local player's instance, read from its tag. */
    @Override
    public MutableComponent getName() {
        // The lookup runs only once a finder is set, and it uses this skill's registry id to find
        // the local player's instance.
        ResourceLocation id = clientInstanceFinder == null ? null : getRegistryName();
        ManasSkillInstance instance = id == null ? null : clientInstanceFinder.apply(id);
        if (instance != null) {
            String name = instance.getOrCreateTag().getString("origin_display_name");
            // A missing key reads as an empty string, so instances without an origin name fall
            // back to the default name.
            if (!name.isEmpty()) return Component.literal(name);
        }
        return super.getName();
    }

    /** Description shown when the instance has no origin description. */
    public MutableComponent getSkillDescription() {
        return Component.literal("A vessel holding an Ultimate Skill born of genesis.");
    }

    @Override
    public int getCreationCooldown(ManasSkillInstance instance, LivingEntity entity) {
        // The same value for every instance and entity, regardless of the arguments.
        return CREATION_COOLDOWN;
    }

    @Override
    public void onGainingCreatingMastery(ManasSkillInstance instance, LivingEntity entity) {
        // Credits every vessel instance of the entity, not only the instance that did the
        // creating.
        grantMasteryForUltimateActivation(entity);
    }

    // ------------------------------------------------------------------ //
    //  Modes
    // ------------------------------------------------------------------ //

    private static EvaluationResult evaluate(ManasSkillInstance instance) {
        // Decoded again on every call, so each press, tick and hit sees the current tag; a record
        // that fails to decode gives null, and callers then do nothing.
        UltimateSkillRecord vessel =
                GenesisNbtHandler.vesselFromNbt(instance.getOrCreateTag().getCompound("vessel_record"));
        return vessel == null ? null : AbilityEvaluator.reResolve(vessel, UltimateGenesisSystem.getAbilityRegistry());
    }

    /**
     * Rebuilds the mode list on each call. Index 0 is always BOON, and the other modes exist only
     * while the boon is present and active. Example: creator origin, active boon, active SEVERANCE
     * and SPATIAL_STORAGE_AREA effects gives 0 BOON, 1 FULL_CREATIONS, 2 ULTIMATE_CREATION, 3 and
     * 4 the two keywords in key order, 5 STORAGE; mode 6 returns null.
     */
    private static Mode modeOf(EvaluationResult eval, int mode) {
        List<Mode> modes = new ArrayList<>();
        modes.add(new Mode(Kind.BOON, null));
        if (eval.boon() != null && eval.boon().isActive()) {
            String origin = eval.record().originName();
            if ("creator".equals(origin)) {
                modes.add(new Mode(Kind.FULL_CREATIONS, null));
                modes.add(new Mode(Kind.ULTIMATE_CREATION, null));
            }
            eval.resolvedEffects().entrySet().stream()
                    .filter(e -> e.getValue().isActive())
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(e -> modes.add(new Mode(Kind.KEYWORD, e.getValue())));
            // Checks only that the key is present, not isActive, so storage can be a mode even
            // when the keyword effect itself is inactive.
            if (eval.resolvedEffects().containsKey(SkillKeyword.SPATIAL_STORAGE_AREA)) {
                modes.add(new Mode(Kind.STORAGE, null));
            }
            if ("gluttony".equals(origin)) modes.add(new Mode(Kind.MIST, null));
        }
        // Negative or out-of-range indexes give null, which callers treat as nothing to do.
        return mode >= 0 && mode < modes.size() ? modes.get(mode) : null;
    }

    private static LivingEntity lookedAt(LivingEntity wielder) {
        return ObjectSelectionHelper.getTargetingEntity(
                LivingEntity.class, wielder, TARGET_RANGE, 0.75, false, true, false);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All mode actions run on the server only.
        if (entity.level().isClientSide()) return;
        EvaluationResult eval = evaluate(instance);
        Mode m = eval == null ? null : modeOf(eval, mode);
        if (m == null) return;
        switch (m.kind()) {
            case BOON -> {
                // Absolute End is left out here because it fires in onRelease, and onHeld keeps
                // the key held for it.
                if (eval.boon() != null && !(eval.boon() instanceof AbsoluteEndBoon)) {
                    eval.boon().onActivate(entity, lookedAt(entity), eval.resolvedEffects());
                }
            }
            case FULL_CREATIONS -> {
                if (entity instanceof ServerPlayer player) {
                    openMenu(player, 1, FullCreationsMenu.getMasteredCreatableSkills(player), "Full Creations");
                }
            }
            case ULTIMATE_CREATION -> {
                if (entity instanceof ServerPlayer player) {
                    // Offers only learned skills whose id has a keyword profile in the addon's
                    // keyword registry.
                    List<ResourceLocation> skills = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                            .map(ManasSkillInstance::getSkillId)
                            .filter(id -> id != null
                                    && ultimateultimateaddon.SKILL_KEYWORD_REGISTRY.hasProfile(id.toString()))
                            .toList();
                    openMenu(player, 2, skills, "Ultimate Creation");
                }
            }
            // The effect is non-null because modeOf sets it for every KEYWORD mode.
            case KEYWORD -> m.effect().applyTo(entity, lookedAt(entity));
            case STORAGE -> store(entity);
            // The mist does nothing on press; it acts through onHeld and onScroll.
            default -> { }
        }
    }

    /**
     * Mode 1 builds a FullCreationsMenu and any other mode an UltimateCreationMenu. The buffer
     * carries the skill id, the mode and the list in that order, so the client-side menu factory
     * has to read them in the same order.
     */
    private void openMenu(ServerPlayer player, int mode, List<ResourceLocation> skills, String title) {
        MenuRegistry.openExtendedMenu(
                player,
                new SimpleMenuProvider(
                        (windowId, inv, p) -> mode == 1
                                ? new FullCreationsMenu(windowId, this, mode, skills)
                                : new UltimateCreationMenu(windowId, this, mode, skills),
                        Component.literal(title)),
                buf -> {
                    buf.writeResourceLocation(getRegistryName());
                    buf.writeInt(mode);
                    buf.writeCollection(skills, (b, rl) -> b.writeResourceLocation(rl));
                });
    }

    /** Moves the looked-at target into the Imaginary Space, to be credited to the wielder. */
    private static void store(LivingEntity wielder) {
        LivingEntity target = lookedAt(wielder);
        // Without a target, a server or an Imaginary Space level, nothing is stored or recorded.
        if (target == null || wielder.getServer() == null) return;
        ServerLevel space = ImaginarySpaceManager.getOrCreateDimension(wielder.getServer());
        if (space == null) return;
        // The pending kill is recorded before the teleport, mapping the target to the wielder who
        // gets the credit.
        SpatialStorageEffect.PENDING_KILLS.put(target.getUUID(), wielder.getUUID());
        // Keeps the target's coordinates and rotation and only changes its level.
        target.teleportTo(space, target.getX(), target.getY(), target.getZ(), Set.of(),
                target.getYRot(), target.getXRot());
        LOGGER.info("Stored {} in the Imaginary Space for {}", target.getUUID(), wielder.getUUID());
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The result is GluttonyBoon.onMistHeld for the mist, true for mode 0 with an Absolute End
        // boon, and false otherwise.
        if (entity.level().isClientSide()) return false;
        EvaluationResult eval = evaluate(instance);
        Mode m = eval == null ? null : modeOf(eval, mode);
        if (m == null) return false;
        if (m.kind() == Kind.MIST && entity instanceof ServerPlayer player) {
            return GluttonyBoon.onMistHeld(player, instance, heldTicks, eval.resolvedEffects());
        }
        return m.kind() == Kind.BOON && eval.boon() instanceof AbsoluteEndBoon;
    }

    /** Absolute End fires on release: a tap activates, a longer hold fires a charged piercing cutter. */
    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Only mode 0 reacts to release, and only on the server.
        if (mode != 0 || entity.level().isClientSide()) return;
        EvaluationResult eval = evaluate(instance);
        if (eval == null || !(eval.boon() instanceof AbsoluteEndBoon boon)) return;
        // A hold shorter than 20 ticks counts as a tap and activates the boon directly.
        if (heldTicks < 20) {
            boon.onActivate(entity, lookedAt(entity), eval.resolvedEffects());
            return;
        }
        // One charge step per 20 ticks plus one, capped at 5: 20 ticks gives 2, 45 gives 3, 80 or
        // more gives 5, so this path never has a charge below 2.
        int charge = Math.min(5, 1 + heldTicks / 20);
        // The pending charge is stored under the wielder's UUID before the projectile enters the
        // world.
        AbsoluteEndBoon.setPendingCharge(entity.getUUID(), charge);
        GenesisSeveranceProjectile projectile = new GenesisSeveranceProjectile(entity.level(), entity);
        projectile.setActivationData(boon, eval.resolvedEffects());
        projectile.setChargeMultiplier(charge);
        boon.fireProjectileAlongLook(entity, projectile);
        entity.level().addFreshEntity(projectile);
    }

    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        // Has no side check, so the mode is resolved on client and server alike.
        EvaluationResult eval = evaluate(instance);
        Mode m = eval == null ? null : modeOf(eval, mode);
        if (m != null && m.kind() == Kind.MIST) GluttonyBoon.onMistScroll(instance, entity, delta);
    }

    // ------------------------------------------------------------------ //
    //  Tick and hits
    // ------------------------------------------------------------------ //

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        EvaluationResult eval = evaluate(instance);
        if (eval == null) return;
        // Passives are applied on every server tick from freshly re-resolved effects.
        AbilityEvaluator.applyPassives(entity, eval.resolvedEffects());
        if (eval.boon() != null) eval.boon().onPerceptionTick(entity, eval);
        // Regen runs on ticks where the entity's tickCount is a multiple of 20, and only when the
        // ENERGY_REGEN entry is an EnergyRegenEffect.
        if (entity.tickCount % 20 == 0
                && eval.resolvedEffects().get(SkillKeyword.ENERGY_REGEN) instanceof EnergyRegenEffect regen) {
            EnergyRegenEffect.tickRegen(entity, regen);
        }
        // Gravity area ticking is keyed by the wielder's UUID and runs only while the vessel
        // decodes.
        if (GravityEffect.isAoeActive(entity.getUUID())) GravityEffect.tickGravityAoe(entity);
    }

    /** Melee hit: the boon's on-hit, or every effect when there is no boon (not re-entered by its own damage). */
    @Override
    public void onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                               DamageSource source, float amount) {
        // add returns false when the owner is already being handled, which stops nested hits.
        if (owner.level().isClientSide() || !HITTING.add(owner.getUUID())) return;
        try {
            EvaluationResult eval = evaluate(instance);
            if (eval == null) return;
            Boon boon = eval.boon();
            // With a boon, only its on-hit runs. Without one, every resolved effect is applied,
            // with no isActive filter, unlike the mode list.
            if (boon != null) {
                boon.onHitEntity(owner, target, eval.resolvedEffects());
            } else {
                for (ThresholdEffect effect : eval.resolvedEffects().values()) effect.applyTo(owner, target);
            }
        } finally {
            // Runs even when an effect throws, so the owner is never left blocked.
            HITTING.remove(owner.getUUID());
        }
    }
}
