// Stand-in (stubs/): plain stand-in of Minecraft's PlayerList for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.manas.ManasHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players on the server, in join order. */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Joins a new player object: saved data read back, added to its level, then PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(ServerPlayer player) {
        String name = player.getScoreboardName();
        Path file = dataFile(name);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag tag = NbtIo.read(file);
                player.loadHostData(tag.getCompound("entity"));
                ManasHost.load(player, tag.getCompound("manas"));
            } catch (IOException e) {
                LOGGER.error("Could not read player data {}", file, e);
            }
        }
        players.add(player);
        player.level().addFreshEntity(player);
        LOGGER.info("{} joined the game", name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** PlayerLoggedOutEvent, data saved, player taken out of the list and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.level().getAllEntities().remove(player);
        LOGGER.info("{} left the game", player.getScoreboardName());
    }

    /** Writes world/playerdata/NAME.dat: the entity's host data and its ManasCore data. */
    public void save(ServerPlayer player) {
        CompoundTag entity = new CompoundTag();
        player.saveHostData(entity);
        CompoundTag manas = new CompoundTag();
        ManasHost.save(player, manas);
        CompoundTag tag = new CompoundTag();
        tag.put("entity", entity);
        tag.put("manas", manas);
        Path file = dataFile(player.getScoreboardName());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(tag, file);
        } catch (IOException e) {
            LOGGER.error("Could not save player data {}", file, e);
        }
    }

    private Path dataFile(String name) {
        // Files here are named after the player's scoreboard name, whereas Minecraft names player
        // data files after the UUID, so a renamed player gets a fresh file.
        return server.getWorldPath().resolve("playerdata").resolve(name + ".dat");
    }
}
