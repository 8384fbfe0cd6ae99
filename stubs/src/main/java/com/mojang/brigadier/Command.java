// Stand-in (stubs/): plain stand-in of Brigadier's Command for the ultimateultimateaddon host; not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; returns a result count. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's Command also declares SINGLE_SUCCESS; this stub does not.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
