// Stand-in (stubs/): plain stand-in of Minecraft's LevelStorageSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.storage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.nio.file.Path;

/** Where worlds are saved; {@link LevelStorageAccess} is one world folder. */
public class LevelStorageSource {
    public static class LevelStorageAccess {
        private final Path levelDir;

        public LevelStorageAccess(Path levelDir) {
            this.levelDir = levelDir;
        }

        /** The world folder. */
        public Path getLevelPath() {
            return levelDir;
        }

        /** The overworld lives in the world folder, others in DIM-1, DIM1 or dimensions/NAMESPACE/PATH. */
        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension.equals(Level.OVERWORLD)) return levelDir;
            if (dimension.equals(Level.NETHER)) return levelDir.resolve("DIM-1");
            if (dimension.equals(Level.END)) return levelDir.resolve("DIM1");
            return levelDir.resolve("dimensions").resolve(dimension.location().getNamespace())
                    .resolve(dimension.location().getPath());
        }
    }
}
