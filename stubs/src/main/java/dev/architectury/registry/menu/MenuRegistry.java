// Stand-in (stubs/): plain stand-in of Architectury's MenuRegistry for the ultimateultimateaddon host; not the real class.
package dev.architectury.registry.menu;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Menu types built from a buffer-reading constructor, opening them, and their client screens. */
public final class MenuRegistry {
    /** Builds the client menu from the buffer the server wrote. */
    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, FriendlyByteBuf buf);
    }

    /** Builds the screen of a client menu. */
    @FunctionalInterface
    public interface ScreenFactory<H extends AbstractContainerMenu, S extends Screen> {
        S create(H menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenFactory<?, ?>> SCREENS = new ConcurrentHashMap<>();
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger();

    private MenuRegistry() {
    }

    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        return new MenuType<>(factory::create);
    }

    public static <H extends AbstractContainerMenu, S extends Screen> void registerScreenFactory(
            MenuType<? extends H> type, ScreenFactory<H, S> factory) {
        SCREENS.put(type, factory);
    }

    /** Opens the server menu for the player (closing the open one); for the local player also builds the client menu from the
     * written buffer and shows the screen registered for its type. */
    public static void openExtendedMenu(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> bufWriter) {
        if (player.containerMenu != null) {
            player.closeContainer();
        }
        int id = CONTAINER_IDS.incrementAndGet();
        AbstractContainerMenu menu = provider.createMenu(id, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        player.containerMenu = menu;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) {
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            bufWriter.accept(buf);
            AbstractContainerMenu clientMenu = menu.getType().create(id, mc.player.getInventory(), buf);
            ScreenFactory<?, ?> screens = SCREENS.get(menu.getType());
            if (screens != null) {
                mc.setScreen(createScreen(screens, clientMenu, mc.player.getInventory(), provider.getDisplayName()));
            }
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <H extends AbstractContainerMenu> Screen createScreen(ScreenFactory<H, ?> factory,
            AbstractContainerMenu menu, Inventory inventory, Component title) {
        return factory.create((H) menu, inventory, title);
    }
}
