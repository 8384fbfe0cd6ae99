// Stand-in (stubs/): plain stand-in of Minecraft's WorldData for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

/** The world-wide data of a save. */
public interface WorldData {
    ServerLevelData overworldData();

    GameRules getGameRules();
}
