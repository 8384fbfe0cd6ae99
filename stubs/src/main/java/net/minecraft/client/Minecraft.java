// Stand-in (stubs/): plain stand-in of Minecraft's client Minecraft class for the ultimateultimateaddon host; not the real class.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

/** The client (same JVM as the server): local player, its level, the open screen (drawn headless) and the user. */
public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    public static final int GUI_SCALE = 2;
    private static final Minecraft INSTANCE;

    static {
        System.setProperty("java.awt.headless", "true");
        INSTANCE = new Minecraft();
    }

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    private User user = new User("Player");
    private int mouseX;
    private int mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    /** Shows a screen (null closes it); a new screen is sized and initialised. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Host hook: the local player (its level and user name follow), or null when it left. */
    public void setLocalPlayer(LocalPlayer player) {
        this.player = player;
        this.level = player == null ? null : player.level();
        if (player == null) {
            setScreen(null);
        } else {
            this.user = new User(player.getScoreboardName());
        }
    }

    /** Host hook: the mouse position in GUI pixels used when rendering. */
    public void setMouse(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /** Renders the open screen (over a plain dark backdrop) and writes it as PNG. */
    public void saveScreenshot(Path file) throws IOException {
        BufferedImage image = new BufferedImage(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
        GuiGraphics graphics = new GuiGraphics(image, GUI_SCALE);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF203040);
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0f);
        }
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(image, "png", file.toFile());
    }
}
