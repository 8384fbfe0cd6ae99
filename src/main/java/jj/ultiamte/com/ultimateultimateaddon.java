/*
 * Starts the mod by filling two Architectury registers, one for skills and one for menus, in
 * static initialisers. It also loads the skill keyword config from the jar when the class loads.
 * The constructor commits those registers and registers mob effects and the two traveler-map
 * payloads on the mod bus. It then adds listeners on the game bus that hand each game event to the
 * skill code: command setup, player login, server and entity ticks, deaths, effects ending, and
 * projectiles joining a level. Static fields are set up before the constructor runs, so every
 * skill and menu entry is already queued when the registers are committed.
 */
package jj.ultiamte.com;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import jj.ultiamte.com.command.UltimateGenesisCommand;
import jj.ultiamte.com.network.OpenTravelerMapPayload;
import jj.ultiamte.com.network.TravelerMapDataPayload;
import jj.ultiamte.com.registry.ModMobEffects;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.VesselSlots;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.CreatorCreationMenu;
import jj.ultiamte.com.skill.genesis.effects.CreatorRemovalMenu;
import jj.ultiamte.com.skill.genesis.effects.EPGainEffect;
import jj.ultiamte.com.skill.genesis.effects.FullCreationsMenu;
import jj.ultiamte.com.skill.genesis.effects.GluttonyBoon;
import jj.ultiamte.com.skill.genesis.effects.InstaKillEffect;
import jj.ultiamte.com.skill.genesis.effects.PerceptionEffect;
import jj.ultiamte.com.skill.genesis.effects.SpatialStorageEffect;
import jj.ultiamte.com.skill.genesis.effects.UltimateCreationMenu;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mod start: registers skills, effects, menus, payloads, the command and the game-event hooks. */
@Mod("ultimateultimateaddon")
public class ultimateultimateaddon {
    /** The mod id. */
    public static final String MODID = "ultimateultimateaddon";
    /** The mod's logger. */
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Filled by the static initialisers below with the 15 slot skills plus the created slot, 16 in
     * all, and committed by SKILLS.register() in the constructor.
     */
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(MODID, SkillAPI.getSkillRegistryKey());
    /**
     * Holds the four Creator menu types declared below, which are committed together with the
     * skills.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(MODID, Registries.MENU);

    /** The 15 vessel slot skills, named by {@link VesselSlots#SLOT_PATHS}. */
    public static final List<RegistrySupplier<UltimateVesselSkill>> VESSEL_SLOTS = VesselSlots.SLOT_PATHS.stream()
            .map(path -> SKILLS.register(path, UltimateVesselSkill::new)).toList();
    /** The vessel slot that Ultimate Creation fills. */
    public static final RegistrySupplier<UltimateVesselSkill> CREATED_VESSEL_SLOT =
            SKILLS.register("ultimate_vessel_created", UltimateVesselSkill::new);

    /** The Creator menu types, each built from its menu's buffer constructor. */
    public static final RegistrySupplier<MenuType<CreatorCreationMenu>> CREATOR_CREATION_MENU =
            MENUS.register("creator_creation", () -> MenuRegistry.ofExtended(CreatorCreationMenu::new));
    public static final RegistrySupplier<MenuType<CreatorRemovalMenu>> CREATOR_REMOVAL_MENU =
            MENUS.register("creator_removal", () -> MenuRegistry.ofExtended(CreatorRemovalMenu::new));
    public static final RegistrySupplier<MenuType<FullCreationsMenu>> FULL_CREATIONS_MENU =
            MENUS.register("full_creations", () -> MenuRegistry.ofExtended(FullCreationsMenu::new));
    public static final RegistrySupplier<MenuType<UltimateCreationMenu>> ULTIMATE_CREATION_MENU =
            MENUS.register("ultimate_creation", () -> MenuRegistry.ofExtended(UltimateCreationMenu::new));

    /** Keyword profiles, from the skill keyword config shipped in the jar. */
    public static final SkillKeywordRegistry SKILL_KEYWORD_REGISTRY = loadKeywords("/data/" + MODID + "/skill_keywords.json");

    /** Registers everything on the mod bus and the game-event hooks on the game bus. */
    public ultimateultimateaddon(IEventBus modEventBus, ModContainer modContainer) {
        // Every entry is queued by this point, because static initialisers have already run when
        // the class was loaded.
        SKILLS.register();
        MENUS.register();
        // Mob effects use a register bound directly to the mod bus, unlike the two Architectury
        // registers above.
        ModMobEffects.MOB_EFFECTS.register(modEventBus);
        // Both traveler-map payloads are registered in the same payload event, so either both are
        // known to the network layer or neither is.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, e -> {
            OpenTravelerMapPayload.register(e);
            TravelerMapDataPayload.register(e);
        });
        UltimateGenesisSystem.getAbilityRegistry(); // fills the ability registry once

        // Everything from here on listens on the game bus, not the mod bus.
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(RegisterCommandsEvent.class, e -> UltimateGenesisCommand.register(e.getDispatcher()));
        // Only server-side players have their stored data loaded. This is what brings a vessel
        // back when a player joins a restarted world.
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer player) GenesisNbtHandler.loadPlayerData(player);
        });
        // Runs once per server tick in the Post phase. Gluttony mists are drained first and then
        // any scheduled severance slashes are applied, one slash per tick.
        bus.addListener(ServerTickEvent.Post.class, e -> {
            GluttonyBoon.tickMists();
            UltimateGenesisSystem.tickSeverance(e.getServer());
        });
        // Runs for every living entity on every tick. It is where Insta-Kill's lowered energy
        // maxima are put back once their stored restore time has passed.
        bus.addListener(EntityTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof LivingEntity living) InstaKillEffect.tickEnergyRestoration(living);
        });
        // Handles every living death, whether or not a player caused it.
        bus.addListener(LivingDeathEvent.class, ultimateultimateaddon::onDeath);
        // Removal and expiry both lead to the same handler. This way Decrepit gives the toggles
        // back whether the effect is cleared by code or runs out by itself.
        bus.addListener(MobEffectEvent.Remove.class, e -> onEffectEnded(e.getEntity(), e.getEffectInstance()));
        bus.addListener(MobEffectEvent.Expired.class, e -> onEffectEnded(e.getEntity(), e.getEffectInstance()));
        // Reacts only when a projectile joins a server level and its owner is a living entity.
        // Client-side joins and projectiles without an owner are ignored.
        bus.addListener(EntityJoinLevelEvent.class, e -> {
            if (e.getEntity() instanceof Projectile p && e.getLevel() instanceof ServerLevel
                    && p.getOwner() instanceof LivingEntity owner) PerceptionEffect.handleProjectileTeleport(p, owner);
        });
    }

    /**
     * Pays EP Gain for a death, at most once to each of two players. A server player who dealt the
     * killing blow is paid first. Then a pending spatial-storage entry for the victim is removed,
     * and its wielder is paid if online and not the same player as the killer. For example, a
     * stored target that dies from generic damage has no killer, so only its wielder is paid.
     */
    private static void onDeath(LivingDeathEvent e) {
        LivingEntity victim = e.getEntity();
        ServerPlayer killer = e.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
        if (killer != null) EPGainEffect.handleKill(killer, victim);
        // remove both reads the wielder and deletes the entry, so a victim's pending entry is
        // consumed on its first death even when the wielder is offline.
        UUID wielder = SpatialStorageEffect.PENDING_KILLS.remove(victim.getUUID());
        // Stays null when there is no entry or the victim has no server, so the wielder payout is
        // skipped.
        ServerPlayer owner = wielder == null || victim.getServer() == null ? null
                : victim.getServer().getPlayerList().getPlayer(wielder);
        // Comparing by identity stops a wielder who also dealt the killing blow from being paid
        // twice.
        if (owner != null && owner != killer) EPGainEffect.handleKill(owner, victim);
    }

    /** Decrepit that runs out or is cleared gives back the saved toggles, as its removal with the entity does. */
    private static void onEffectEnded(LivingEntity entity, MobEffectInstance instance) {
        // Effects other than Decrepit, and a null instance, are ignored. The amplifier is passed
        // on, and the third argument is null.
        if (instance != null && instance.getEffect().value() instanceof ModMobEffects.DecrepitEffect decrepit) {
            decrepit.onMobRemoved(entity, instance.getAmplifier(), null);
        }
    }

    /**
     * Runs during static initialisation. A missing resource is logged and replaced by an empty
     * registry, so the class still loads and keyword lookups find no profiles.
     */
    private static SkillKeywordRegistry loadKeywords(String resource) {
        InputStream in = ultimateultimateaddon.class.getResourceAsStream(resource);
        if (in == null) {
            LOGGER.warn("Skill keyword config {} not found; using empty registry", resource);
            return SkillKeywordRegistry.empty();
        }
        // A resource that is found is handed straight to SkillKeywordRegistry.load.
        return SkillKeywordRegistry.load(in);
    }
}
