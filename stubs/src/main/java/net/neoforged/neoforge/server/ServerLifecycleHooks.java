// Stand-in (stubs/): plain stand-in of NeoForge's ServerLifecycleHooks for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** Knows the running server; the host sets it when it starts and clears it when it stops. */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host hook: the server now running (null once stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
