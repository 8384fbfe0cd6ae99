// Stand-in (stubs/): plain stand-in of Minecraft's PrimaryLevelData for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameRules;

/** The overworld's data and the world's game rules (saved as level.dat). */
public class PrimaryLevelData implements WorldData, ServerLevelData {
    private final String levelName;
    private final GameRules gameRules = new GameRules();
    private long gameTime;

    public PrimaryLevelData(String levelName) {
        this.levelName = levelName;
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    /**
     * Only LevelName and Time, unlike Minecraft's full level.dat.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("LevelName", levelName);
        tag.putLong("Time", gameTime);
        return tag;
    }

    public void load(CompoundTag tag) {
        gameTime = tag.getLong("Time");
    }
}
