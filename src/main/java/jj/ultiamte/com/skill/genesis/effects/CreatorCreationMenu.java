/*
 * Handles a click in the Creator creation menu on the server. After checking the button index, the
 * ability, its instance and its cooldown, it either redirects to the removal menu when the player
 * is at capacity or learns a fresh instance of the chosen skill. The new instance gets three fixed
 * tags. It also gets back any mastery and tag data that CreatorRemovalMenu stored through
 * CreatedUniqueManager when the skill was removed, and that stored data is then cleared.
 */
package jj.ultiamte.com.skill.genesis.effects;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.menu.SkillCreationMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

/**
 * Creation menu for the Creator ability. When a skill is created, restores any
 * saved mastery and custom tag data into the new instance.
 *
 * <p>At capacity → redirects to removal menu instead of creating.</p>
 */
public class CreatorCreationMenu extends SkillCreationMenu {

    public CreatorCreationMenu(int windowId, ManasSkill ability, int mode, List<ResourceLocation> skills) {
        super(windowId, ability, mode, skills);
    }

    public CreatorCreationMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(windowId, inv, buf);
    }

    @Override
    public MenuType<?> getType() { return ultimateultimateaddon.CREATOR_CREATION_MENU.get(); }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // On the client the click is accepted without doing anything; all checks and changes
        // happen on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return true;

        List<ManasSkill> skills = this.getSkills();
        // A button number is an index into the menu's skill list, so anything outside that list is
        // rejected.
        if (button < 0 || button >= skills.size()) return false;

        ManasSkill ability = this.getAbility();
        // The ability must implement IAbilityCreator, which supplies the cooldown and the mastery
        // gain. It must also be learned by the player.
        if (!(ability instanceof IAbilityCreator creator)) return false;

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> optInstance = storage.getSkill(ability);
        if (!optInstance.isPresent()) return false;
        ManasSkillInstance abilityInstance = optInstance.get();

        int mode = this.getMode();
        // Cooldown is kept per mode, so only this menu's own mode is checked here and set later.
        if (abilityInstance.onCoolDown(mode)) return false;

        ManasSkill selectedSkill = skills.get(button);
        ResourceLocation selectedId = selectedSkill.getRegistryName();

        // Capacity is checked again at click time, since the menu may have been opened before the
        // limit was reached. In that case the click only swaps menus and creates nothing.
        if (CreatedUniqueManager.isAtCapacity(serverPlayer)) {
            Set<ResourceLocation> active = CreatedUniqueManager.getActiveCreated(serverPlayer);
            List<ResourceLocation> createdList = new ArrayList<>(active);

            MenuRegistry.openExtendedMenu(
                serverPlayer,
                new SimpleMenuProvider(
                    (wId, inv, p) -> new CreatorRemovalMenu(wId, ability, mode, createdList),
                    Component.literal("Remove Created Unique")
                ),
                buf -> {
                    buf.writeResourceLocation(ability.getRegistryName());
                    buf.writeInt(mode);
                    buf.writeCollection(createdList, (b, rl) -> b.writeResourceLocation(rl));
                }
            );
            return true;
        }

        TensuraSkillInstance newInstance = new TensuraSkillInstance(selectedSkill);
        // These three tags are written before saved data is restored, and the restore loop skips
        // the same three keys, so old data cannot overwrite them.
        newInstance.getOrCreateTag().putBoolean("unevolvable", true);
        newInstance.getOrCreateTag().putBoolean("creator_skill", true);
        newInstance.getOrCreateTag().putString("Creator", ability.getRegistryName().toString());

        double savedMastery = CreatedUniqueManager.getSavedMastery(serverPlayer, selectedId);
        // A saved mastery of 0 or less leaves the new instance's starting mastery unchanged.
        if (savedMastery > 0) {
            newInstance.setMastery(savedMastery);
        }

        CompoundTag savedData = CreatedUniqueManager.getSavedInstanceData(serverPlayer, selectedId);
        if (savedData != null) {
            CompoundTag newTag = newInstance.getOrCreateTag();
            for (String key : savedData.getAllKeys()) {
                if (key.equals("unevolvable") || key.equals("creator_skill") || key.equals("Creator")) continue;
                newTag.put(key, savedData.get(key));
            }
        }

        boolean learned = SkillHelper.learnSkill(serverPlayer, newInstance);
        // If learning fails, the method stops before the cooldown, the mastery gain and the
        // clearing, so the saved data stays for a later attempt.
        if (!learned) return false;

        abilityInstance.setCoolDown(creator.getCreationCooldown(abilityInstance, player), mode);
        creator.onGainingCreatingMastery(abilityInstance, player);

        // Clearing happens only after a successful learn. The stored progress is therefore used by
        // this creation only, and a later one gets it only if the skill is removed again.
        CreatedUniqueManager.clearSavedData(serverPlayer, selectedId);

        abilityInstance.markDirty();
        storage.markDirty();
        serverPlayer.closeContainer();

        return true;
    }
}
