// Stand-in (stubs/): plain stand-in of Minecraft's ServerLevel for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/** A level on the server: ticks its entities and (when it owns the time) advances game time. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final LevelStem stem;
    private final boolean tickTime;

    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage,
                       ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem,
                       ChunkProgressListener progressListener, boolean debug, long biomeZoomSeed,
                       List<?> customSpawners, boolean tickTime, RandomSequences randomSequences) {
        super(dimension, false);
        this.server = server;
        this.levelData = levelData;
        this.stem = stem;
        this.tickTime = tickTime;
        progressListener.start();
        progressListener.stop();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getGameTime() {
        return levelData.getGameTime();
    }

    @Override
    public GameRules getGameRules() {
        return server.getWorldData().getGameRules();
    }

    public DimensionType dimensionType() {
        return stem.type().value();
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        }
        return null;
    }

    /** One game tick: every entity's host tick, then removed entities dropped and game time advanced. */
    public void tick() {
        // Entities are ticked from a plain list, with no chunks, weather, block ticks or spawning
        // as in the real level.
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && e.level() == this) e.hostTick();
        }
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        // Only game time advances; the game also moves day time forward when the doDaylightCycle
        // rule is on.
        if (tickTime) levelData.setGameTime(levelData.getGameTime() + 1);
    }
}
