// Stand-in (stubs/): plain stand-in of Minecraft's LocalPlayer for the ultimateultimateaddon host; not the real class.
package net.minecraft.client.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The client's own player. Server and client share one JVM, so it is the server's player object itself
 * (the first player to join); see the note in {@link net.minecraft.client.Minecraft}. */
public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }
}
