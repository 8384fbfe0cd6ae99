// Stand-in (stubs/): plain stand-in of Brigadier's ArgumentType for the ultimateultimateaddon host; not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one whitespace-separated word of a command line. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
