// Stand-in (stubs/): plain stand-in of Minecraft's ChunkProgressListener for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.level.progress;

/** Told when a level starts and finishes preparing its spawn chunks. */
public interface ChunkProgressListener {
    void start();

    void stop();
}
