/*
 * Adds a "Remove" button face and its tooltip to SkillCreationScreen whenever the open menu is a
 * CreatorRemovalMenu, and leaves every other menu as it is. Both hooks derive the same button
 * rectangle from the screen size and these constants, which keeps the drawn button and the hover
 * area in step.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.tensura.client.screen.SkillCreationScreen;

import jj.ultiamte.com.skill.genesis.effects.CreatorRemovalMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a "Remove" button on the Skill Creation screen, with a tooltip,
 * when the screen's menu is a {@link CreatorRemovalMenu}.
 */
@Mixin(SkillCreationScreen.class)
public class SkillCreationScreenMixin {

    /**
     * Assumed size of the screen's centred background; the button is placed from its top-left
     * corner, so these must match the screen's image size.
     */
    private static final int IMAGE_WIDTH = 233;
    private static final int IMAGE_HEIGHT = 140;

    // Button position relative to the menu
    private static final int BTN_REL_X = 162;
    private static final int BTN_REL_Y = 116;
    private static final int BTN_W = 20;
    private static final int BTN_H = 20;

    /**
     * Injecting at RETURN draws the button after the screen's own rendering, so it sits on top.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void onRender(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        SkillCreationScreen screen = (SkillCreationScreen) (Object) this;

        if (!(screen.getMenu() instanceof CreatorRemovalMenu)) return;

        ScreenAccessor screenAcc = (ScreenAccessor) screen;
        // On a 427 by 240 screen, leftPos is (427 - 233) / 2 = 97 and topPos is 50, which puts the
        // button at x 259 to 279 and y 166 to 186.
        int leftPos = (screenAcc.getWidth() - IMAGE_WIDTH) / 2;
        int topPos = (screenAcc.getHeight() - IMAGE_HEIGHT) / 2;

        int bx = leftPos + BTN_REL_X;
        int by = topPos + BTN_REL_Y;

        // Draw button background
        guiGraphics.fill(bx, by, bx + BTN_W, by + BTN_H, 0xFF000000);

        // Draw button label
        guiGraphics.drawString(screenAcc.getFont(), Component.literal("Remove"), bx + 1, by + 6, 0xFFFFFF, false);
    }

    @Inject(method = "renderTooltip", at = @At("HEAD"), cancellable = true)
    private void onRenderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        SkillCreationScreen screen = (SkillCreationScreen) (Object) this;

        if (!(screen.getMenu() instanceof CreatorRemovalMenu)) return;

        ScreenAccessor screenAcc = (ScreenAccessor) screen;
        int leftPos = (screenAcc.getWidth() - IMAGE_WIDTH) / 2;
        int topPos = (screenAcc.getHeight() - IMAGE_HEIGHT) / 2;
        int bx = leftPos + BTN_REL_X;
        int by = topPos + BTN_REL_Y;

        // The hover test uses the same half-open rectangle as the fill. On a hit, the custom
        // tooltip is drawn and the screen's own tooltip is cancelled, so only one shows.
        if (mouseX >= bx && mouseX < bx + BTN_W && mouseY >= by && mouseY < by + BTN_H) {
            guiGraphics.renderTooltip(screenAcc.getFont(), Component.literal("Remove skill"), mouseX, mouseY);
            ci.cancel();
        }
    }
}
