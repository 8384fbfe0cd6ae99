// Stand-in (stubs/): plain stand-in of NeoForge's ServerTickEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Fired before ({@link Pre}) and after ({@link Post}) each server tick. */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    /**
     * Unlike NeoForge, there is no hasTime() time budget.
     */
    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static class Pre extends ServerTickEvent {
        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
