// Stand-in (stubs/): plain stand-in of Minecraft's User for the ultimateultimateaddon host; not the real class.
package net.minecraft.client;

/** The signed-in user of the client. */
public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
