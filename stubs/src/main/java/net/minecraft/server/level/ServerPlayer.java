// Stand-in (stubs/): plain stand-in of Minecraft's ServerPlayer for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

/** A player on the server, without a connection: messages are printed as {@code [NAME] text} and kept. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String playerName;
    /** Every system message this player received, as plain text. */
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.playerName = name;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public String getScoreboardName() {
        return playerName;
    }

    @Override
    public void sendSystemMessage(Component message) {
        String text = message.getString();
        messages.add(text);
        System.out.println("[" + playerName + "] " + text);
    }
}
