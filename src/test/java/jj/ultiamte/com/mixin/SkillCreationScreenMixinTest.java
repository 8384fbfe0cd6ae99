/*
 * Drives the Creator vessel's creation screen through key presses and clicks, then checks what is
 * drawn. The first press opens the creation menu, where no Remove button is drawn. After four
 * creations, with a cooldown wait between them, a press opens the removal menu. There the Remove
 * label is drawn, and the "Remove skill" text appears only while the mouse is over the button.
 * Colour is read from a saved screenshot, and text is caught by a GuiGraphics that records strings
 * instead of drawing them.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.tensura.client.screen.SkillCreationScreen;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.effects.CreatorCreationMenu;
import jj.ultiamte.com.skill.genesis.effects.CreatorRemovalMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SkillCreationScreenMixinTest extends GameTestBase {
    /** Inside the Remove button: the 233x140 panel centred in the 427x240 GUI, button at (162, 116), 20x20. */
    static final int BX = (Minecraft.GUI_WIDTH - 233) / 2 + 162 + 5, BY = (Minecraft.GUI_HEIGHT - 140) / 2 + 116 + 3;

    static final String SLOT = "ultimateultimateaddon:ultimate_vessel_slot_1";

    @TempDir
    Path tmp;

    final List<String> texts = new ArrayList<>();

    /** Renders the open screen with the mouse there: the screenshot's colour at the button, and the texts drawn. */
    int render(int mouseX, int mouseY) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        mc.setMouse(mouseX, mouseY);
        Path png = tmp.resolve("shot.png");
        mc.saveScreenshot(png);
        BufferedImage img = ImageIO.read(png.toFile());
        texts.clear();
        // This subclass draws into a 1x1 image and only records each string, so texts holds
        // exactly what the screen asked to draw.
        mc.screen.render(new GuiGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), 1) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return 0;
            }
        }, mouseX, mouseY, 0f);
        // The GUI point is scaled to screenshot pixels, and the mask drops alpha, so 0 means a
        // black pixel.
        return img.getRGB(BX * Minecraft.GUI_SCALE, BY * Minecraft.GUI_SCALE) & 0xFFFFFF;
    }

    @Test
    void removeButtonOnlyOverRemovalMenu() throws IOException {
        genesis("Shizu", "tensura:creator");
        game.press("Shizu", SLOT, 0);
        SkillCreationScreen screen = assertInstanceOf(SkillCreationScreen.class, Minecraft.getInstance().screen);
        assertInstanceOf(CreatorCreationMenu.class, screen.getMenu());
        // In the creation menu the pixel at the button spot is not black, and no Remove text is
        // drawn.
        assertNotEquals(0, render(BX, BY));
        assertFalse(texts.contains("Remove") || texts.contains("Remove skill"), texts.toString());

        // Each click must succeed. Waiting one tick past the creation cooldown lets the next press
        // open the screen again. After the fourth creation the press opens the removal menu.
        for (int i = 0; i < 4; i++) {
            assertTrue(game.click("Shizu", 0));
            game.tick(UltimateVesselSkill.CREATION_COOLDOWN + 1);
            game.press("Shizu", SLOT, 0);
        }
        screen = assertInstanceOf(SkillCreationScreen.class, Minecraft.getInstance().screen);
        assertInstanceOf(CreatorRemovalMenu.class, screen.getMenu());
        // The mouse is moved away from the button, so only the button's own label is expected and
        // not the hover text.
        assertEquals(0, render(0, 0));
        assertTrue(texts.contains("Remove"), texts.toString());
        assertFalse(texts.contains("Remove skill"));
        render(BX, BY);
        assertTrue(texts.contains("Remove skill"), texts.toString());
    }
}
