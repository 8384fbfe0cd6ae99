// Stand-in (stubs/): plain stand-in of Minecraft's DerivedLevelData for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.storage;

/** Data of a non-overworld level: reads the overworld's data; its own time does not advance it. */
public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public long getGameTime() {
        return wrapped.getGameTime();
    }

    @Override
    public void setGameTime(long time) {
    }
}
