/*
 * Handles a click in the removal menu. The chosen created skill's mastery and tag data are stored
 * with CreatedUniqueManager and the skill is forgotten; then the creation menu reopens with a
 * freshly computed list. CreatorCreationMenu reads that stored data back when the same skill is
 * created again.
 */
package jj.ultiamte.com.skill.genesis.effects;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.menu.SkillCreationMenu;

import java.util.List;
import java.util.Optional;

import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public class CreatorRemovalMenu extends SkillCreationMenu {

    public CreatorRemovalMenu(int windowId, ManasSkill ability, int mode, List<ResourceLocation> skillLocations) {
        super(windowId, ability, mode, skillLocations);
    }

    public CreatorRemovalMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(windowId, inv, buf);
    }

    @Override
    public MenuType<?> getType() { return ultimateultimateaddon.CREATOR_REMOVAL_MENU.get(); }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Client-side clicks are accepted without effect.
        if (!(player instanceof ServerPlayer serverPlayer)) return true;

        List<ManasSkill> skills = this.getSkills();
        if (button < 0 || button >= skills.size()) return false;

        ManasSkill targetSkill = skills.get(button);
        ResourceLocation targetId = targetSkill.getRegistryName();

        // Save mastery + all custom fields then forget the skill
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> optInstance = storage.getSkill(targetSkill);
        // If the player no longer holds the skill, nothing is saved or forgotten, but the creation
        // menu still reopens.
        if (optInstance.isPresent()) {
            ManasSkillInstance instance = optInstance.get();
            // Saving comes before forgetSkill, which is what lets a later re-creation restore this
            // mastery and tag data.
            CreatedUniqueManager.saveMastery(serverPlayer, targetId, instance.getMastery());
            CreatedUniqueManager.saveInstanceData(serverPlayer, targetId, instance.getOrCreateTag());
            storage.forgetSkill(targetId, null);
        }

        // Reopen the Creator creation menu with the currently creatable skills
        List<ResourceLocation> allSkills = CreatorBoon.getCreatableSkills(serverPlayer);

        // The list is computed after forgetting, so the storage check no longer excludes the
        // removed skill. The new menu keeps this menu's ability and mode.
        MenuRegistry.openExtendedMenu(
            serverPlayer,
            new SimpleMenuProvider(
                (wId, inv, p) -> new CreatorCreationMenu(wId, this.getAbility(), this.getMode(), allSkills),
                Component.literal("Create Unique Skills")
            ),
            buf -> {
                buf.writeResourceLocation(this.getAbility().getRegistryName());
                buf.writeInt(this.getMode());
                buf.writeCollection(allSkills, (b, rl) -> b.writeResourceLocation(rl));
            }
        );

        return true;
    }
}
