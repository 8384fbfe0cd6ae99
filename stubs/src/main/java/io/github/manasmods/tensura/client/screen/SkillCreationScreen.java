// Stand-in (stubs/): plain stand-in of Tensura's SkillCreationScreen for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.client.screen;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.menu.SkillCreationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Client screen of a {@link SkillCreationMenu}: a 233x140 panel with one button per creatable skill. */
public class SkillCreationScreen extends Screen {
    private static final int IMAGE_WIDTH = 233;
    private static final int IMAGE_HEIGHT = 140;
    private static final int BUTTON_WIDTH = 106;
    private static final int BUTTON_HEIGHT = 14;
    private final SkillCreationMenu menu;

    public SkillCreationScreen(SkillCreationMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public SkillCreationMenu getMenu() {
        return menu;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = (width - IMAGE_WIDTH) / 2;
        int top = (height - IMAGE_HEIGHT) / 2;
        graphics.fill(left, top, left + IMAGE_WIDTH, top + IMAGE_HEIGHT, 0xFFC6C6C6);
        graphics.drawString(font, title, left + 8, top + 6, 0x404040, false);
        List<ManasSkill> skills = menu.getSkills();
        for (int i = 0; i < skills.size(); i++) {
            int x = buttonX(i), y = buttonY(i);
            graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, 0xFF555555);
            graphics.drawString(font, skills.get(i).getName(), x + 3, y + 3, 0xFFFFFF, false);
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    /** Tooltip of the hovered skill button: the skill's name. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<ManasSkill> skills = menu.getSkills();
        for (int i = 0; i < skills.size(); i++) {
            int x = buttonX(i), y = buttonY(i);
            if (mouseX >= x && mouseX < x + BUTTON_WIDTH && mouseY >= y && mouseY < y + BUTTON_HEIGHT) {
                graphics.renderTooltip(font, skills.get(i).getName(), mouseX, mouseY);
            }
        }
    }

    private int buttonX(int index) {
        return (width - IMAGE_WIDTH) / 2 + 8 + (index % 2) * (BUTTON_WIDTH + 4);
    }

    private int buttonY(int index) {
        return (height - IMAGE_HEIGHT) / 2 + 20 + (index / 2) * (BUTTON_HEIGHT + 2);
    }
}
