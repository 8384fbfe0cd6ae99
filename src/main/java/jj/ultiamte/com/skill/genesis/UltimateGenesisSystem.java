/*
 * Holds the server-wide state of ultimate genesis in static maps keyed by player UUID: the
 * in-memory vessel, completed event types and toggled vessels. runForAndComplete picks the origin
 * skill, merges keyword profiles, evaluates and persists the vessel through GenesisNbtHandler, and
 * only then records completion and the vessel. applyKeywordUpgrade changes one keyword and writes
 * the new record to memory, to the player's persistent data and to matching skill instance tags.
 * Severance slashes wait in a queue that tickSeverance works through once per server tick, and a
 * flag drops any schedules made while a slash is being dealt. The ability registry is built once
 * during class initialisation.
 */
package jj.ultiamte.com.skill.genesis;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jj.ultiamte.com.skill.genesis.effects.*;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ultimate genesis: per-player vessel and completion state (keyed by player UUID),
 * the genesis pipeline, keyword upgrades, scheduled severance slashes and the
 * ability registry (filled once with every threshold and boon).
 */
public final class UltimateGenesisSystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(UltimateGenesisSystem.class);

    /** Outcome of a genesis run: the chosen skill, the absorbed ones and the evaluated vessel. */
    public record GenesisResult(String selectedSkillId, List<String> absorbedSkillIds,
                                UltimateSkillRecord record) {
    }

    /**
     * In memory only; persistence goes through GenesisNbtHandler and the player's data.
     */
    private static final Map<UUID, UltimateSkillRecord> VESSELS = new ConcurrentHashMap<>();
    /**
     * Per-player sets are concurrent key sets, created on first completion.
     */
    private static final Map<UUID, Set<EventType>> COMPLETED = new ConcurrentHashMap<>();
    /**
     * setToggled removes by id first, so each vessel id appears at most once per player.
     */
    private static final Map<UUID, List<UltimateSkillRecord>> TOGGLED = new ConcurrentHashMap<>();
    private static final Queue<Severance> SEVERANCES = new ConcurrentLinkedQueue<>();
    /**
     * Built during class initialisation, before any method of this class can run.
     */
    private static final AbilityRegistry REGISTRY = createRegistry();
    /**
     * Set only around target.hurt in tickSeverance; scheduleSeverance ignores calls made while it
     * is set.
     */
    private static boolean slashing;

    private UltimateGenesisSystem() {
    }

    // ── Per-player state ───────────────────────────────────────────

    /** The player's vessel, or null. */
    public static UltimateSkillRecord getVessel(UUID playerId) {
        return VESSELS.get(playerId);
    }

    /** Sets the player's vessel in memory. */
    public static void seedVessel(UUID playerId, UltimateSkillRecord vessel) {
        VESSELS.put(playerId, vessel);
    }

    /** Marks the event type as completed for the player. */
    public static void seedCompletedEvent(UUID playerId, EventType eventType) {
        COMPLETED.computeIfAbsent(playerId, id -> ConcurrentHashMap.newKeySet()).add(eventType);
    }

    /** Clears the completion of the event type, so genesis can run again. */
    public static void clearCompletedEvent(UUID playerId, EventType eventType) {
        Set<EventType> done = COMPLETED.get(playerId);
        // Nothing happens if the player has no completed events.
        if (done != null) done.remove(eventType);
    }

    /** Records the vessel (by id) as toggled on for the player. */
    public static void setToggled(UUID playerId, UltimateSkillRecord vessel) {
        // Removing by id first means toggling again replaces the older record instead of adding a
        // second one.
        clearToggled(playerId, vessel);
        TOGGLED.computeIfAbsent(playerId, id -> new CopyOnWriteArrayList<>()).add(vessel);
    }

    /** Removes the vessel (by id) from the player's toggled vessels. */
    public static void clearToggled(UUID playerId, UltimateSkillRecord vessel) {
        List<UltimateSkillRecord> list = TOGGLED.get(playerId);
        // Matches by id, so a record with changed contents but the same id is still removed.
        if (list != null) list.removeIf(v -> v.id().equals(vessel.id()));
    }

    /** The player's toggled vessels (a copy, possibly empty). */
    public static List<UltimateSkillRecord> getToggledVessels(UUID playerId) {
        // Gives an empty list when the player has never toggled a vessel.
        return List.copyOf(TOGGLED.getOrDefault(playerId, List.of()));
    }

    /** The ability registry, filled once with every threshold effect and boon. */
    public static AbilityRegistry getAbilityRegistry() {
        return REGISTRY;
    }

    // ── Genesis pipeline ───────────────────────────────────────────

    /**
     * Runs genesis for the player: the learned skill with the highest keyword total
     * becomes the origin, the other profiled skills are absorbed into its profile;
     * the vessel is evaluated, persisted and granted. Returns null when the event is
     * already complete, there is no candidate, or granting fails.
     */
    public static GenesisResult runForAndComplete(ServerPlayer player, EventType eventType,
                                                  SkillKeywordRegistry keywords) {
        UUID playerId = player.getUUID();
        // An event that is already complete returns before any skills are scanned.
        if (COMPLETED.getOrDefault(playerId, Set.of()).contains(eventType)) return null;

        ResourceLocation selected = null;
        int best = -1;
        List<String> absorbed = new ArrayList<>();
        Map<SkillKeyword, Integer> profile = new LinkedHashMap<>();
        // The origin is the first skill with a strictly highest total, and ties go to absorbed.
        // Example, in iteration order: A total 4, B total 6, C total 6. A is selected, then B
        // beats it and A is absorbed, and C fails to beat 6 and is absorbed. Origin B, absorbed
        // [A, C].
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            Map<SkillKeyword, Integer> p = keywords.getKeywordProfile(id.toString());
            // Skills without a profile are neither origin nor absorbed and add nothing.
            if (p.isEmpty()) continue;
            int total = p.values().stream().mapToInt(Integer::intValue).sum();
            if (total > best) {
                if (selected != null) absorbed.add(selected.toString());
                selected = id;
                best = total;
            } else {
                absorbed.add(id.toString());
            }
            // Every profiled skill, origin included, adds its values keyword by keyword to the
            // merged profile.
            p.forEach((k, v) -> profile.merge(k, v, Integer::sum));
        }
        // Without any profiled skill there is no origin, and genesis returns null.
        if (selected == null) return null;

        // Only the path of the id is used, so the namespace is dropped; the path also keys the
        // boon lookup.
        String origin = selected.getPath();
        Boon boon = REGISTRY.getBoon(origin);
        // Without a registered boon, the display name falls back to the path and the description
        // is empty.
        UltimateSkillRecord record = AbilityEvaluator.evaluate(UltimateSkillRecord.create(origin,
                boon != null ? boon.getDisplayName() : origin, boon != null ? boon.getDescription() : "",
                profile), REGISTRY).record();
        // Persistence must succeed first; on failure no completion or vessel is recorded, so the
        // event stays open.
        if (!GenesisNbtHandler.onGenesisComplete(playerId, eventType, record)) return null;

        seedCompletedEvent(playerId, eventType);
        seedVessel(playerId, record);
        LOGGER.info("Genesis {} for {}: origin={}, absorbed={}", eventType, playerId, selected, absorbed);
        // The absorbed list is copied so the result cannot be changed through it.
        return new GenesisResult(selected.toString(), List.copyOf(absorbed), record);
    }

    /**
     * Changes one keyword of the player's vessel by delta (at least 0; 0 drops it), re-evaluates its abilities and
     * saves the new record in memory, in the player's persistent data and in the
     * {@code vessel_record} of the matching vessel skill instance.
     */
    public static void applyKeywordUpgrade(UUID playerId, SkillKeyword keyword, int delta) {
        UltimateSkillRecord old = VESSELS.get(playerId);
        // Needs a vessel in memory; a vessel that exists only in saved data is not upgraded.
        if (old == null) return;
        Map<SkillKeyword, Integer> profile = new LinkedHashMap<>(old.keywordProfile());
        // Clamped at zero, and zero removes the keyword: value 2 with delta -5 gives max(0, -3) =
        // 0 and is dropped, while 2 with delta 3 gives 5.
        int value = Math.max(0, profile.getOrDefault(keyword, 0) + delta);
        if (value == 0) profile.remove(keyword);
        else profile.put(keyword, value);
        // Keeps the id, origin fields and previous abilities and lets evaluate recompute the
        // abilities from the new profile.
        UltimateSkillRecord updated = AbilityEvaluator.evaluate(new UltimateSkillRecord(old.id(), old.originName(),
                old.originDisplayName(), old.originDescription(), profile, old.abilities()), getAbilityRegistry()).record();
        // Memory is updated even when the player is offline; the saves below need an online
        // player.
        VESSELS.put(playerId, updated);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server != null ? server.getPlayerList().getPlayer(playerId) : null;
        if (player == null) return;
        CompoundTag root = player.getPersistentData();
        CompoundTag data = root.getCompound(GenesisNbtHandler.PERSISTENCE_DATA_KEY);
        data.put("vessel", GenesisNbtHandler.vesselToNbt(updated));
        // Put back because getCompound returns a new, unattached tag when the key is missing.
        root.put(GenesisNbtHandler.PERSISTENCE_DATA_KEY, data);

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            CompoundTag tag = instance.getOrCreateTag();
            // Instances are matched by vessel id; those without a readable record are skipped.
            UltimateSkillRecord stored = GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record"));
            if (stored != null && stored.id().equals(updated.id())) {
                tag.put("vessel_record", GenesisNbtHandler.vesselToNbt(updated));
                storage.markDirty();
            }
        }
    }

    // ── Severance ──────────────────────────────────────────────────

    private static final class Severance {
        final UUID wielder;
        final UUID target;
        final float damage;
        /**
         * Slashes still to deal, counted down once per tick in tickSeverance.
         */
        int left;

        Severance(UUID wielder, UUID target, float damage, int left) {
            this.wielder = wielder;
            this.target = target;
            this.damage = damage;
            this.left = left;
        }
    }

    /** Schedules slashes dealt one per server tick (ignored while a slash is being dealt). */
    public static void scheduleSeverance(UUID wielder, UUID target, float damagePerSlash, int slashCount) {
        // A non-positive count or damage is ignored, and so is any call during a slash, so a
        // slash's own damage cannot queue more slashes.
        if (slashing || slashCount <= 0 || damagePerSlash <= 0f) return;
        SEVERANCES.add(new Severance(wielder, target, damagePerSlash, slashCount));
    }

    /**
     * Server tick: deals one slash of each scheduled severance with a bypassing Space
     * damage source; drops it when done or when the target is gone or dead.
     */
    public static void tickSeverance(MinecraftServer server) {
        // The queue's iterator supports remove and keeps working while entries are added
        // concurrently.
        for (Iterator<Severance> it = SEVERANCES.iterator(); it.hasNext(); ) {
            Severance s = it.next();
            // The target is searched in every level; if it is missing or dead, no damage is dealt
            // this tick.
            LivingEntity target = find(server, s.target) instanceof LivingEntity l && l.isAlive() ? l : null;
            if (target != null) {
                // The wielder may not be found, and the null is still passed to the damage source.
                LivingEntity wielder = find(server, s.wielder) instanceof LivingEntity w ? w : null;
                DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                        target.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
                // The element and bypass levels are set only when the source is a Tensura damage
                // source.
                if (source instanceof TensuraDamageSource tds) {
                    tds.tensura$setElement(Element.SPACE);
                    tds.tensura$setResistanceBypassLevel(3f);
                    tds.tensura$setBarrierBypassLevel(3f);
                    tds.tensura$setDodgeBypass();
                }
                // Resetting the hurt cooldown lets a slash land every tick, rather than being
                // absorbed by the previous one.
                target.invulnerableTime = 0;
                slashing = true;
                try {
                    target.hurt(source, s.damage);
                } finally {
                    slashing = false;
                }
            }
            // With 3 slashes and a surviving target, left goes 2, 1, 0 and the entry is dropped
            // after the third hit. A target killed by a slash is dropped at once, and a missing
            // target is dropped without using any slashes.
            if (target == null || --s.left <= 0 || !target.isAlive()) it.remove();
        }
    }

    private static Entity find(MinecraftServer server, UUID id) {
        // The first level holding the UUID wins; null if no level has it.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    // ── Ability registry ───────────────────────────────────────────

    private interface EffectFactory {
        /**
         * Matches the effect constructors, which take the threshold value, the keyword and the
         * ability id.
         */
        ThresholdEffect create(int value, SkillKeyword keyword, String abilityId);
    }

    /**
     * Registers one new effect per value, with the id built from the lower-cased keyword name plus
     * _t and the value, e.g. enhancement_t5 for ENHANCEMENT at 5.
     */
    private static void thresholds(AbilityRegistry r, SkillKeyword kw, EffectFactory f, int... values) {
        for (int v : values) {
            r.registerThreshold(kw, v, f.create(v, kw, kw.name().toLowerCase(Locale.ROOT) + "_t" + v));
        }
    }

    private static AbilityRegistry createRegistry() {
        AbilityRegistry r = new AbilityRegistry();
        // Each keyword has its own ascending list of threshold values, and the lists differ in
        // length and steps.
        thresholds(r, SkillKeyword.ENHANCEMENT, EnhanceEffect::new, 1, 3, 5, 9, 14, 18);
        thresholds(r, SkillKeyword.SEVERANCE, SeveranceEffect::new, 1, 3, 5, 9, 14, 18, 20);
        thresholds(r, SkillKeyword.SKILL_THIEF, SkillThiefEffect::new, 1, 3, 5, 7, 10, 15);
        thresholds(r, SkillKeyword.SKILL_COPY, SkillCopyEffect::new, 1, 3, 5, 8, 10, 12, 15);
        thresholds(r, SkillKeyword.ENERGY_REGEN, EnergyRegenEffect::new, 1, 3, 5, 8, 11, 15);
        thresholds(r, SkillKeyword.ENERGY_THEFT, EnergyStealEffect::new, 1, 3, 5, 8, 10, 15, 20);
        thresholds(r, SkillKeyword.EP_STEAL, EPStealEffect::new, 1, 3, 5, 8, 10, 15);
        thresholds(r, SkillKeyword.EP_GAIN, EPGainEffect::new, 1, 3, 5, 8, 11, 15, 20);
        thresholds(r, SkillKeyword.INSTA_KILL, InstaKillEffect::new, 1, 3, 5, 10, 15, 20);
        thresholds(r, SkillKeyword.HEALING, HealingEffect::new, 1, 3, 8, 18, 20);
        thresholds(r, SkillKeyword.LUCK_DODGE_CRIT, LuckDodgeCritEffect::new, 1, 3, 5, 8, 10, 15, 20);
        thresholds(r, SkillKeyword.SOUL_DAMAGE, SoulDamageEffect::new, 1, 3, 5, 8, 11, 15, 18, 20);
        thresholds(r, SkillKeyword.INVISIBILITY, InvisibilityEffect::new, 1, 3, 5, 8, 11, 15, 18);
        thresholds(r, SkillKeyword.DEBUFF, DebuffEffect::new, 1, 3, 9, 14, 18, 20);
        thresholds(r, SkillKeyword.GRAVITY, GravityEffect::new, 1, 3, 5, 8, 11, 15, 20);
        thresholds(r, SkillKeyword.PERCEPTION, PerceptionEffect::new, 1, 3, 5, 8, 10, 15, 20);
        thresholds(r, SkillKeyword.ANALYST, AnalystEffect::new, 1, 3, 5, 8, 11, 15, 20);
        thresholds(r, SkillKeyword.SPATIAL_STORAGE_AREA, SpatialStorageEffect::new, 1, 3, 5, 8, 10, 15, 20);
        // These three keywords have a single threshold at value 1, each with one effect instance.
        r.registerThreshold(SkillKeyword.CREATOR_ULTIMATE, 1, new CreatorUltimateEffect());
        r.registerThreshold(SkillKeyword.DEGENERATE_SYNTHESIS, 1, new DegenerateSynthesisEffect());
        r.registerThreshold(SkillKeyword.DEGENERATE_FUSED_GENESIS, 1, new DegenerateFusedGenesisEffect());

        List<Boon> boons = List.of(
                new AbsoluteEndBoon("absolute_severance", r, target -> {
                    UltimateSkillRecord vessel = getVessel(target.getUUID());
                    Boon boon = vessel != null ? r.getBoon(vessel.originName()) : null;
                    return boon != null && boon.isGuard();
                }),
                new CreatorBoon("creator"), new DegenerateBoon("degenerate"), new GluttonyBoon("gluttony"),
                new HealerBoon("healer"), new InfinityPrisonBoon("infinity_prison"),
                new ObserverBoon("observer", r), new ReaperBoon("reaper"), new TravelerBoon("traveler"));
        // Each boon is registered under its own origin name, the key runForAndComplete looks up by
        // skill path.
        for (Boon boon : boons) r.registerBoon(boon.getOriginName(), boon);
        return r;
    }
}
