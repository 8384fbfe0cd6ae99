// Stand-in (stubs/): plain stand-in of Minecraft's MenuType for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** A registered kind of menu; builds the client's copy from the data the server wrote. */
public class MenuType<T extends AbstractContainerMenu> {
    private final Factory<T> factory;

    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        return factory.create(containerId, inventory, buf);
    }

    @FunctionalInterface
    public interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, FriendlyByteBuf buf);
    }
}
