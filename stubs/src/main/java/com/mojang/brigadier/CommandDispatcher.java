// Stand-in (stubs/): plain stand-in of Brigadier's CommandDispatcher for the ultimateultimateaddon host; not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the registered command trees and runs whole command lines against them. */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Registering a name that is already present replaces that whole tree in this stub,
        // whereas Brigadier merges the new node's children and command into the existing node.
        roots.removeIf(r -> r.getName().equals(command.getName()));
        roots.add(command);
        return command;
    }

    /** Parses the line word by word (literals before arguments) and runs the command of the last node. */
    public int execute(String line, S source) throws CommandSyntaxException {
        // This stub strips a leading slash, while Brigadier's execute parses the line exactly as
        // given.
        String input = line.startsWith("/") ? line.substring(1) : line;
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < words.length; i++) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException argError = null;
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (ArgumentBuilder<S, ?> child : children) {
                    if ((pass == 0) != (child instanceof LiteralArgumentBuilder) || !child.getRequirement().test(source)) continue;
                    try {
                        Object value = child.parse(words[i]);
                        if (value == null) continue;
                        if (pass == 1) args.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argError = e;
                    }
                }
            }
            if (next == null) {
                String here = String.join(" ", Arrays.copyOf(words, i + 1)) + "<--[HERE]";
                if (argError != null) throw new CommandSyntaxException(argError.getMessage() + " at position " + i + ": " + here);
                throw new CommandSyntaxException((i == 0 ? "Unknown command" : "Incorrect argument for command") + " at position " + i + ": " + here);
            }
            node = next;
            children = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input.trim() + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
