// Stand-in (stubs/): plain stand-in of Minecraft's ServerPlayer for the ultimateultimateaddon host; not the real class.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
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

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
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

    /** Op level from the world's ops list. */
    public int getPermissionLevel() {
        return server.getProfilePermissions(playerName);
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /** Commands this player runs: its op level, feedback as system messages. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, playerName, getPermissionLevel(), this::sendSystemMessage);
    }
}
