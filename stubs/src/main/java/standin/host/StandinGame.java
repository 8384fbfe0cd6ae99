// Stand-in (stubs/): the stand-in host's game: one server with the mod loaded, driven by the console verbs (and tests).
package standin.host;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import standin.manas.ManasHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in game: {@link #start} loads the mod and starts the server; the other methods are the console verbs. */
public class StandinGame {
    private final MinecraftServer server;
    private final Map<String, LivingEntity> mobs = new LinkedHashMap<>();
    private ServerPlayer lastJoined;
    private int mobCount;

    private StandinGame(MinecraftServer server) {
        this.server = server;
    }

    /** ManasCore/Tensura hooks, the mods on the class path, then the server on that world folder. */
    public static StandinGame start(Path worldDir) throws IOException {
        ManasHost.bootstrap();
        ModLoading.loadMods();
        MinecraftServer server = new MinecraftServer(worldDir);
        server.start();
        return new StandinGame(server);
    }

    public MinecraftServer server() {
        return server;
    }

    /** A player joins; the first one while no client player is set becomes the local (client) player. */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerLevel level = server.overworld();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player;
        if (mc.player == null) {
            LocalPlayer local = new LocalPlayer(server, level, name);
            mc.setLocalPlayer(local);
            player = local;
        } else {
            player = new ServerPlayer(server, level, name);
        }
        player.setPos(0.5 + 10 * server.getPlayerList().getPlayers().size(), 64.0, 0.5); // apart, as players spread out
        server.getPlayerList().placeNewPlayer(player);
        lastJoined = player;
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        server.getPlayerList().remove(player);
        if (Minecraft.getInstance().player == player) Minecraft.getInstance().setLocalPlayer(null);
        if (lastJoined == player) lastJoined = null;
    }

    /** Tensura grant of a skill (id like {@code tensura:gluttony}; namespace {@code tensura} when omitted). */
    public boolean learn(String name, String skillId) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId(skillId));
        if (skill == null) throw new IllegalArgumentException("Unknown skill " + skillId);
        return SkillHelper.learnSkill(player(name), skill.createDefaultInstance());
    }

    public void awaken(String name, boolean hero) {
        RaceHelper.awakening(player(name), hero);
    }

    /** A plain mob named NAME (or mobN) a few blocks in front of the last player to join, on their line of sight. */
    public LivingEntity spawn(String mobName) {
        if (lastJoined == null) throw new IllegalStateException("No player has joined");
        String name = mobName != null ? mobName : "mob" + (++mobCount);
        Mob mob = EntityType.ZOMBIE.create(lastJoined.level());
        Vec3 at = lastJoined.getEyePosition().add(lastJoined.getLookAngle().scale(3.0));
        mob.setPos(at.x, at.y - mob.getBbHeight() / 2.0, at.z);
        mob.setCustomName(Component.literal(name));
        lastJoined.level().addFreshEntity(mob);
        mobs.put(name, mob);
        return mob;
    }

    /** Turns the player to look at the centre of the target. */
    public void look(String name, String target) {
        player(name).lookAt(entity(target).getBoundingBox().getCenter());
    }

    /** Toggles a learned skill when it can be toggled; returns the new state. */
    public boolean toggle(String name, String skillId) {
        ServerPlayer player = player(name);
        ManasSkillInstance instance = skill(player, skillId);
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.onToggleOff(player);
        } else if (instance.canBeToggled(player)) {
            instance.setToggled(true);
            instance.onToggleOn(player);
        }
        instance.markDirty();
        return instance.isToggled();
    }

    public void press(String name, String skillId, int mode) {
        ServerPlayer player = player(name);
        skill(player, skillId).onPressed(player, 0, mode);
    }

    /** Press, then held for TICKS server ticks (stops early when the skill says so), then release. */
    public void hold(String name, String skillId, int mode, int ticks) {
        ServerPlayer player = player(name);
        ManasSkillInstance instance = skill(player, skillId);
        instance.onPressed(player, 0, mode);
        int held = 0;
        while (held < ticks) {
            held++;
            boolean keep = instance.onHeld(player, held, mode);
            server.tickServer();
            if (!keep) break;
        }
        instance.onRelease(player, held, 0, mode);
    }

    public void scroll(String name, String skillId, int mode, double delta) {
        ServerPlayer player = player(name);
        skill(player, skillId).onScroll(player, delta, mode);
    }

    /** A melee hit of the player on the target. */
    public void attack(String name, String target) {
        player(name).attack(entity(target));
    }

    /** A button of the player's open menu. */
    public boolean click(String name, int button) {
        ServerPlayer player = player(name);
        if (player.containerMenu == null) throw new IllegalStateException(name + " has no menu open");
        return player.containerMenu.clickMenuButton(player, button);
    }

    /** Health, energies, effects, skills and persistent-data keys of a player or mob. */
    public String info(String name) {
        LivingEntity e = (LivingEntity) entity(name);
        StringBuilder sb = new StringBuilder();
        sb.append(e.getName().getString()).append(" (id ").append(e.getId()).append(") health ")
                .append(e.getHealth()).append('/').append(e.getMaxHealth()).append('\n');
        IExistence ex = TensuraStorages.getExistenceFrom(e);
        if (ex != null) {
            sb.append(String.format("EP %.1f  magicule %.1f/%.1f  aura %.1f/%.1f%s%s%n", ex.getEP(), ex.getMagicule(),
                    ex.getMaxMagicule(), ex.getAura(), ex.getMaxAura(), ex.isTrueHero() ? "  True Hero" : "",
                    ex.isTrueDemonLord() ? "  True Demon Lord" : ""));
        }
        for (var attribute : e.getAttributes().getInstances()) {
            if (attribute.getModifiers().isEmpty()) continue;
            sb.append("attribute ").append(attribute.getAttribute().getDescriptionId()).append(' ')
                    .append(attribute.getValue()).append(" modifiers");
            attribute.getModifiers().forEach(m -> sb.append(' ').append(m.id()).append('=').append(m.amount()));
            sb.append('\n');
        }
        for (MobEffectInstance effect : e.getActiveEffects()) {
            sb.append("effect ").append(effect).append('\n');
        }
        var storage = SkillAPI.getSkillsFrom(e);
        if (storage != null) {
            for (ManasSkillInstance s : storage.getLearnedSkills()) {
                sb.append("skill ").append(s.getSkillId()).append(" \"").append(s.getDisplayName().getString())
                        .append("\" mastery ").append((int) s.getMastery()).append('/').append(s.getMaxMastery())
                        .append(s.isToggled() ? " toggled on" : "").append('\n');
            }
        }
        sb.append("data ").append(e.getPersistentData().getAllKeys());
        return sb.toString();
    }

    /** The client's open screen as PNG. */
    public void screenshot(Path file) throws IOException {
        Minecraft.getInstance().saveScreenshot(file);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Runs a command line as the console (op 4); returns its feedback lines. */
    public String command(String line) {
        int before = server.consoleFeedback.size();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        return String.join("\n", server.consoleFeedback.subList(before, server.consoleFeedback.size()));
    }

    /** Players leave (data saved), the world is saved, the server stops. */
    public void stop() {
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().setLocalPlayer(null);
        server.stop();
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    /** A player by name, a spawned mob by name, or any entity by id. */
    public Entity entity(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) return player;
        LivingEntity mob = mobs.get(name);
        if (mob != null) return mob;
        if (name.matches("\\d+")) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(Integer.parseInt(name));
                if (e != null) return e;
            }
        }
        throw new IllegalArgumentException("No player or mob " + name);
    }

    private static ResourceLocation skillId(String id) {
        return id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("tensura", id);
    }

    private static ManasSkillInstance skill(ServerPlayer player, String id) {
        return SkillAPI.getSkillsFrom(player).getSkill(skillId(id))
                .orElseThrow(() -> new IllegalArgumentException(player.getScoreboardName() + " has not learned " + id));
    }
}
