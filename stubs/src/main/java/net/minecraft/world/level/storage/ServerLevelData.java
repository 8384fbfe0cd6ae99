// Stand-in (stubs/): plain stand-in of Minecraft's ServerLevelData for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.storage;

/** Per-level data a server level keeps: its game time. */
public interface ServerLevelData {
    long getGameTime();

    void setGameTime(long time);
}
