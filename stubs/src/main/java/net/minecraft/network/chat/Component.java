// Stand-in (stubs/): plain stand-in of Minecraft's Component for the ultimateultimateaddon host; not the real class.
package net.minecraft.network.chat;

/** Chat text: literal or translated contents and appended siblings. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Translated from the class path's assets/&#42;/lang/en_us.json; %s and %1$s take the args. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text, siblings included. */
    String getString();
}
