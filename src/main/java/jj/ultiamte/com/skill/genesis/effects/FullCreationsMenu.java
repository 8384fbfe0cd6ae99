package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.menu.SkillCreationMenu;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

/**
 * Menu for selecting which previously-saved skill the Ultimate Vessel will recreate
 * through Full Creation.
 *
 * The selected skill is learned with its saved mastery and saved instance data.
 *
 * Cost: -3,000,000 max magicule, -4 Skill Copy keyword level.
 * Gate: Skill Copy 5+, 3,000,000 max MP.
 */
public class FullCreationsMenu extends SkillCreationMenu {

    public FullCreationsMenu(int windowId, ManasSkill ability, int mode,
            List<ResourceLocation> skills) {
        super(windowId, ability, mode, skills);
    }

    public FullCreationsMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(windowId, inv, buf);
    }

    @Override
    public MenuType<?> getType() { return ultimateultimateaddon.FULL_CREATIONS_MENU.get(); }

    /**
     * Returns the fully mastered saved skill IDs that can be recreated.
     */
    public static List<ResourceLocation> getMasteredCreatableSkills(ServerPlayer player) {
        // A new list is returned, so changing it does not alter the manager's set.
        return new ArrayList<>(CreatedUniqueManager.getFullyMasteredSavedSkills(player));
    }

    /**
     * Check if the player has the resources for Full Creation.
     * Requires Skill Copy 5+ and 3,000,000 max magicule.
     */
    private boolean canAffordFullCreation(ServerPlayer player) {
        // Check Skill Copy level (need 5+)
        UltimateSkillRecord vesselRecord = UltimateGenesisSystem.getVessel(player.getUUID());
        int copyLevel = 0;
        if (vesselRecord != null) {
            // A player with no vessel counts as level 0 and fails the gate below.
            copyLevel = vesselRecord.keywordProfile().getOrDefault(SkillKeyword.SKILL_COPY, 0);
        }
        // The gate is 5 while the cost is 4, so the level checked here is always at least 1 above
        // the amount removed later.
        if (copyLevel < 5) {
            player.sendSystemMessage(Component.literal("§cInsufficient Skill Copy keyword level! Need at least 5."));
            return false;
        }

        // Check max magicule (need 3,000,000)
        double maxMP = EnergyHelper.getMaxMagicule(player);
        // This checks the same max magicule that is deducted later. For example, a 3,200,000
        // maximum is left at 200,000 after creation.
        if (maxMP < 3_000_000) {
            player.sendSystemMessage(Component.literal("§cInsufficient maximum magicule! Need at least 3,000,000."));
            return false;
        }

        return true;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (player instanceof ServerPlayer serverPlayer) {
            List<ManasSkill> skills = this.getSkills();
            // Button indexes outside the skill list do nothing and return false.
            if (button >= 0 && button < skills.size()) {
                ManasSkill selectedSkill = skills.get(button);
                ResourceLocation selectedId = selectedSkill.getRegistryName();

                // Verify resources
                if (!canAffordFullCreation(serverPlayer)) {
                    return false;
                }

                // Create a new skill instance with the saved mastery
                TensuraSkillInstance newInstance = new TensuraSkillInstance(selectedSkill);
                double savedMastery = CreatedUniqueManager.getSavedMastery(serverPlayer, selectedId);
                // Zero or negative saved mastery leaves the new instance at its default mastery.
                if (savedMastery > 0) {
                    newInstance.setMastery(savedMastery);
                }
                CompoundTag savedData = CreatedUniqueManager.getSavedInstanceData(serverPlayer, selectedId);
                if (savedData != null) {
                    // Copy saved data to the new instance
                    CompoundTag newTag = newInstance.getOrCreateTag();
                    // Saved keys overwrite any same-named keys already on the fresh tag.
                    for (String key : savedData.getAllKeys()) {
                        newTag.put(key, savedData.get(key));
                    }
                }

                // Learn the skill
                boolean learned = SkillHelper.learnSkill(serverPlayer, newInstance);
                if (!learned) {
                    return false;
                }

                // Deduct costs
                EnergyHelper.setMaxMagicule(serverPlayer,
                        EnergyHelper.getMaxMagicule(serverPlayer) - 3_000_000);
                // Costs are taken only after a successful learn. The saved entry is cleared right
                // after, so the same save cannot be recreated twice.
                UltimateGenesisSystem.applyKeywordUpgrade(serverPlayer.getUUID(),
                        SkillKeyword.SKILL_COPY, -4);

                // Clear saved data after successful creation
                CreatedUniqueManager.clearSavedData(serverPlayer, selectedId);

                // Mark skill storage as dirty
                SkillStorage storage = SkillAPI.getSkillsFrom(player);
                if (storage != null) {
                    storage.markDirty();
                }

                // Close the menu
                serverPlayer.closeContainer();
                serverPlayer.sendSystemMessage(Component.literal(
                    "§aFull Creation complete! §7Cost: §c-3,000,000 max MP, -4 Skill Copy"));
                return true;
            }
            return false;
        }
        // A non-server player returns true without acting; all the work happens on the server
        // side.
        return true;
    }
}
