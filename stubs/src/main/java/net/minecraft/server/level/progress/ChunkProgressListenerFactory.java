// Stand-in (stubs/): plain stand-in of Minecraft's ChunkProgressListenerFactory for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.level.progress;

/** Makes a progress listener for a spawn area of the given radius. */
@FunctionalInterface
public interface ChunkProgressListenerFactory {
    ChunkProgressListener create(int radius);
}
