// Stand-in (stubs/): plain stand-in of Minecraft's MinecraftServer for the ultimateultimateaddon host; not the real class.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.level.progress.ChunkProgressListenerFactory;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

/** The integrated server of the stand-in: one world folder, its levels, players, commands and ticking. */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /**
     * Runs each task at once on the calling thread, where the real server queues tasks for its own
     * server thread.
     */
    private final Executor executor = Runnable::run;
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final ChunkProgressListenerFactory progressListenerFactory = radius -> new ChunkProgressListener() {
        @Override
        public void start() {
            LOGGER.debug("Preparing spawn area (radius {})", radius);
        }

        @Override
        public void stop() {
        }
    };
    private final PrimaryLevelData worldData;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Map<String, Integer> ops = new LinkedHashMap<>();
    /** Feedback the console source received, one line each. */
    public final List<String> consoleFeedback = new ArrayList<>();
    private boolean running;

    public MinecraftServer(Path worldDir) {
        Blocks.bootstrap();
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldDir);
        this.worldData = new PrimaryLevelData(worldDir.getFileName().toString());
        this.registryAccess = buildRegistries();
    }

    /** Loads level.dat and ops.json, creates the overworld, becomes the current server, fires RegisterCommandsEvent. */
    public void start() throws IOException {
        Path root = getWorldPath();
        Files.createDirectories(root);
        Path levelDat = root.resolve("level.dat");
        // level.dat is read here, and written in saveWorld, as plain uncompressed NBT; the game
        // stores it gzip-compressed.
        if (Files.isRegularFile(levelDat)) worldData.load(NbtIo.read(levelDat));
        Path opsFile = root.resolve("ops.json");
        if (Files.isRegularFile(opsFile)) {
            JsonObject json = JsonParser.parseString(Files.readString(opsFile)).getAsJsonObject();
            // ops.json is a JSON object of name to level inside the world folder here; Minecraft
            // keeps it in the server folder as an array of entries with uuid, name, level and
            // bypassesPlayerLimit.
            json.entrySet().forEach(e -> ops.put(e.getKey(), e.getValue().getAsInt()));
        }
        var dimTypes = registryAccess.registryOrThrow(Registries.DIMENSION_TYPE);
        var biomes = registryAccess.registryOrThrow(Registries.BIOME);
        // Only the overworld is created, with a flat plains generator and no layers; Minecraft
        // creates a level for every dimension in the world's settings.
        LevelStem stem = new LevelStem(
                dimTypes.getHolderOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld"))),
                new FlatLevelSource(new FlatLevelGeneratorSettings(Optional.empty(), biomes.getHolderOrThrow(Biomes.PLAINS), List.of())));
        levels.put(Level.OVERWORLD, new ServerLevel(this, executor, storageSource, worldData, Level.OVERWORLD, stem,
                progressListenerFactory.create(11), false, 0L, List.of(), true, new RandomSequences(0L)));
        ServerLifecycleHooks.setCurrentServer(this);
        running = true;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        LOGGER.info("Server started in {}", root.toAbsolutePath());
    }

    /** Saves and logs out every player, writes level.dat and ops.json, stops being the current server. */
    public void stop() {
        if (!running) return;
        for (var p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        saveWorld();
        running = false;
        ServerLifecycleHooks.setCurrentServer(null);
        LOGGER.info("Server stopped");
    }

    private void saveWorld() {
        try {
            NbtIo.write(worldData.save(), getWorldPath().resolve("level.dat"));
            Files.writeString(getWorldPath().resolve("ops.json"), new Gson().toJson(ops));
        } catch (IOException e) {
            LOGGER.error("Could not save the world", e);
        }
    }

    /** One server tick: ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public Path getWorldPath() {
        return storageSource.getLevelPath();
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** The console: op level 4, feedback kept in {@link #consoleFeedback} and logged. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, this::onConsoleFeedback);
    }

    private void onConsoleFeedback(Component message) {
        consoleFeedback.add(message.getString());
    }

    /** Sets a player's op level in the world's ops list (0 removes it). */
    public void setOp(String name, int level) {
        if (level <= 0) ops.remove(name);
        else ops.put(name, level);
        saveWorld();
    }

    /** Biomes (plains, the_void) and dimension types (overworld + every one found on the class path). */
    private static RegistryAccess.Frozen buildRegistries() {
        // Only two blank biomes exist here, where the game fills the registry with every biome
        // from its data packs.
        Map<ResourceLocation, Biome> biomes = new LinkedHashMap<>();
        biomes.put(Biomes.PLAINS.location(), new Biome());
        biomes.put(Biomes.THE_VOID.location(), new Biome());
        Map<ResourceLocation, DimensionType> dimTypes = new LinkedHashMap<>();
        dimTypes.put(ResourceLocation.withDefaultNamespace("overworld"), new DimensionType(-64, 384, true, false, 1.0));
        dimTypes.putAll(readDimensionTypes());
        return RegistryAccess.builder()
                .add(Registries.BIOME, biomes)
                .add(Registries.DIMENSION_TYPE, dimTypes)
                .freeze();
    }

    /** Every data/NAMESPACE/dimension_type/PATH.json on the class path. */
    private static Map<ResourceLocation, DimensionType> readDimensionTypes() {
        Map<ResourceLocation, DimensionType> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                FileSystem fs = null;
                if ("jar".equals(uri.getScheme())) {
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        // already open: use it, leave it open
                    }
                }
                Path data = Path.of(uri);
                try (Stream<Path> files = Files.walk(data, 3)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        Path rel = data.relativize(f);
                        // Only files exactly three levels below data are taken, so dimension types
                        // in subfolders are skipped, unlike data pack loading in the game.
                        if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals("dimension_type")
                                || !f.toString().endsWith(".json")) continue;
                        String path = rel.getName(2).toString();
                        try (InputStream in = Files.newInputStream(f)) {
                            out.put(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - 5)),
                                    DimensionType.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
                        }
                    }
                } finally {
                    if (fs != null) fs.close();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not read dimension types", e);
        }
        return out;
    }
}
