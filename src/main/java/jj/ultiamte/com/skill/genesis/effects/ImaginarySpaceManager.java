/*
 * Builds the imaginary-space dimension while the server is running, because it cannot be declared
 * ahead of time. The dimension uses a flat generator with an empty layer list in the void biome.
 * The new ServerLevel is put straight into the server's private levels map. The static initializer
 * resolves four private MinecraftServer fields once by reflection. getOrCreateDimension then reads
 * three of them to construct the level and writes the fourth, the levels map, to register it. The
 * static created flag is set only after a successful insert. After that, a later call that cannot
 * find the level returns null instead of building it again.
 */
package jj.ultiamte.com.skill.genesis.effects;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.level.progress.ChunkProgressListenerFactory;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and manages the dedicated "Imaginary Space" dimension.
 *
 * The dimension is created lazily on first use and is backed by a flat
 * generator with no layers in the void biome.
 *
 * Dynamic dimension creation uses reflection into MinecraftServer's internal
 * `levels` field.
 */
public final class ImaginarySpaceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImaginarySpaceManager.class);

    /**
     * The same namespace and path also name the dimension type looked up in getOrCreateDimension,
     * so both must exist under this id.
     */
    public static final ResourceKey<Level> IMAGINARY_SPACE_KEY =
            ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "imaginary_space"));

    private static Field levelsField;
    private static Field executorField;
    private static Field storageSourceField;
    private static Field progressListenerFactoryField;
    /**
     * Static, so it is shared by every server run in the same JVM, and it is never reset.
     */
    private static boolean created = false;

    static {
        try {
            // Fields are looked up by their declared names and made accessible, so their private
            // values can be read and written.
            levelsField = MinecraftServer.class.getDeclaredField("levels");
            levelsField.setAccessible(true);
            executorField = MinecraftServer.class.getDeclaredField("executor");
            executorField.setAccessible(true);
            storageSourceField = MinecraftServer.class.getDeclaredField("storageSource");
            storageSourceField.setAccessible(true);
            progressListenerFactoryField = MinecraftServer.class.getDeclaredField("progressListenerFactory");
            progressListenerFactoryField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // Only a missing field is caught. Lookup stops at the first failure, so that field and
            // any after it stay null.
            LOGGER.error("Could not find server field", e);
        }
    }

    /**
     * Static-only holder; instances are never created.
     */
    private ImaginarySpaceManager() {
    }

    /**
     * Returns the Imaginary Space ServerLevel, creating it on first call.
     * Returns null if creation fails or was already done but the level is missing.
     */
    public static ServerLevel getOrCreateDimension(MinecraftServer server) {
        // server.getLevel looks in the same levels map the injection writes to, so after a
        // successful creation this line returns the injected level.
        ServerLevel existing = server.getLevel(IMAGINARY_SPACE_KEY);
        if (existing != null) return existing;
        // Once a level has been created, a missing level is not rebuilt.
        if (created) return null;

        RegistryAccess.Frozen registryAccess = server.registryAccess();
        Registry<Biome> biomeReg = registryAccess.registryOrThrow(Registries.BIOME);

        // The addon's own imaginary_space dimension type
        Registry<DimensionType> dimTypeReg = registryAccess.registryOrThrow(Registries.DIMENSION_TYPE);
        ResourceKey<DimensionType> dimTypeKey = ResourceKey.create(Registries.DIMENSION_TYPE,
                ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "imaginary_space"));
        // Throws if the imaginary_space dimension type is not in the registry.
        Holder<DimensionType> dimTypeHolder = dimTypeReg.getHolderOrThrow(dimTypeKey);

        FlatLevelGeneratorSettings flatSettings = new FlatLevelGeneratorSettings(
                Optional.empty(),
                biomeReg.getHolderOrThrow(Biomes.THE_VOID),
                List.of());
        // With the layer list emptied, chunks generate with no blocks at all.
        flatSettings.getLayersInfo().clear();
        ChunkGenerator chunkGenerator = new FlatLevelSource(flatSettings);
        LevelStem stem = new LevelStem(dimTypeHolder, chunkGenerator);

        try {
            // Private server state is read directly, because the ServerLevel constructor needs the
            // executor, storage access and progress-listener factory.
            Executor executor = (Executor) executorField.get(server);
            LevelStorageSource.LevelStorageAccess storageAccess =
                    (LevelStorageSource.LevelStorageAccess) storageSourceField.get(server);
            ChunkProgressListenerFactory listenerFactory =
                    (ChunkProgressListenerFactory) progressListenerFactoryField.get(server);
            ChunkProgressListener listener = listenerFactory.create(11);

            WorldData worldData = server.getWorldData();
            // DerivedLevelData needs the overworld data that only PrimaryLevelData exposes. The
            // new level reads shared world properties through it, the way vanilla's secondary
            // dimensions do.
            if (worldData instanceof PrimaryLevelData primaryData) {
                ServerLevel newLevel = new ServerLevel(
                        server, executor, storageAccess,
                        new DerivedLevelData(worldData, primaryData.overworldData()),
                        IMAGINARY_SPACE_KEY, stem,
                        listener,
                        false,        // debug mode
                        0L,           // biome zoom seed
                        List.of(),    // custom spawners
                        false,        // tick time
                        new RandomSequences(0L)
                );

                // Inject the level into the server's levels map
                @SuppressWarnings("unchecked")
                Map<ResourceKey<Level>, ServerLevel> levels =
                        (Map<ResourceKey<Level>, ServerLevel>) levelsField.get(server);
                // After this put, server.getLevel and anything that walks the server's level map
                // will see the new dimension.
                levels.put(IMAGINARY_SPACE_KEY, newLevel);

                // Set only here, after the insert, so every failure path leaves it false and a
                // later call tries again.
                created = true;
                LOGGER.info("Created shared Imaginary Space dimension {}", IMAGINARY_SPACE_KEY);
                return newLevel;
            } else {
                // Any other WorldData type returns null without setting created, so the next call
                // retries.
                LOGGER.error("Cannot create Imaginary Space dimension: unexpected WorldData type");
                return null;
            }
        } catch (IllegalAccessException e) {
            // A failed reflective read also returns null and leaves created false.
            LOGGER.error("Failed to create Imaginary Space dimension", e);
            return null;
        }
    }
}
