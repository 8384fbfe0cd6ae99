// Stand-in (stubs/): plain stand-in of Minecraft's EntityArgument for the ultimateultimateaddon host; not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: a player name, {@code @s} (the source) or {@code @p} (the source, else the first player). */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.startsWith("@") ? !word.equals("@s") && !word.equals("@p") : !word.matches("[A-Za-z0-9_]{1,16}")) {
            throw new CommandSyntaxException("Invalid name or UUID");
        }
        return word;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer player;
        if (selector.equals("@s")) {
            player = source.getPlayer();
        } else if (selector.equals("@p")) {
            var players = source.getServer().getPlayerList().getPlayers();
            player = source.getPlayer() != null ? source.getPlayer() : players.isEmpty() ? null : players.get(0);
        } else {
            player = source.getServer().getPlayerList().getPlayerByName(selector);
        }
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
