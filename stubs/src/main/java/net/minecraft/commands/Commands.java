// Stand-in (stubs/): plain stand-in of Minecraft's Commands for the ultimateultimateaddon host; not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher and the builder helpers commands are written with. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The built-in commands: {@code op NAME} (level 4) and {@code deop NAME}, both for op level 3. */
    public Commands() {
        dispatcher.register(literal("op").requires(s -> s.hasPermission(3))
                .then(argument("targets", EntityArgument.player()).executes(ctx -> setOp(ctx, 4))));
        dispatcher.register(literal("deop").requires(s -> s.hasPermission(3))
                .then(argument("targets", EntityArgument.player()).executes(ctx -> setOp(ctx, 0))));
    }

    private static int setOp(CommandContext<CommandSourceStack> ctx, int level) {
        String name = ctx.getArgument("targets", String.class);
        ctx.getSource().getServer().setOp(name, level);
        ctx.getSource().sendSuccess(() -> Component.literal("Made " + name
                + (level > 0 ? " a server operator" : " no longer a server operator")), true);
        return 1;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (with or without the leading slash); errors go to the source as failures. Returns the result (0 on error). */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
