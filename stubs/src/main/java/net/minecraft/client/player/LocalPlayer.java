// Stand-in (stubs/): plain stand-in of Minecraft's LocalPlayer for the ultimateultimateaddon host; not the real class.
package net.minecraft.client.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The client's own player: the server's player object itself (the first player to join). */
public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }
}
