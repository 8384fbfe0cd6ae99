// Stand-in (stubs/): plain stand-in of Brigadier's CommandSyntaxException for the ultimateultimateaddon host; not the real class.
package com.mojang.brigadier.exceptions;

/** A command line that could not be parsed or run; the message is the error text. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
