// Stand-in (stubs/): plain stand-in of Tensura's SkillCreationMenu for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.menu;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Menu listing skills an ability can create; button N creates skill N. */
public class SkillCreationMenu extends AbstractContainerMenu {
    private final ManasSkill ability;
    private final int mode;
    private final List<ResourceLocation> skills;

    public SkillCreationMenu(int windowId, ManasSkill ability, int mode, List<ResourceLocation> skills) {
        super(null, windowId);
        this.ability = ability;
        this.mode = mode;
        this.skills = List.copyOf(skills);
    }

    /** Client side: ability id, mode and skill ids as the server wrote them. */
    public SkillCreationMenu(int windowId, Inventory inventory, FriendlyByteBuf buf) {
        this(windowId, SkillAPI.getSkillRegistry().get(buf.readResourceLocation()), buf.readInt(),
                buf.readList(FriendlyByteBuf::readResourceLocation));
    }

    public ManasSkill getAbility() {
        return ability;
    }

    public int getMode() {
        return mode;
    }

    /** The listed skills that are registered, in order. */
    public List<ManasSkill> getSkills() {
        return skills.stream().map(id -> SkillAPI.getSkillRegistry().get(id)).filter(Objects::nonNull).toList();
    }

    /** Creates (learns) the chosen skill when the ability's mode is off cooldown, then closes the menu. */
    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (!(player instanceof ServerPlayer serverPlayer)) return true;
        List<ManasSkill> list = getSkills();
        if (button < 0 || button >= list.size()) return false;
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(player).getSkill(ability);
        if (instance.isEmpty() || instance.get().onCoolDown(mode)) return false;
        if (!SkillHelper.learnSkill(player, list.get(button).createDefaultInstance())) return false;
        if (ability instanceof IAbilityCreator creator) {
            instance.get().setCoolDown(creator.getCreationCooldown(instance.get(), player), mode);
            creator.onGainingCreatingMastery(instance.get(), player);
        }
        serverPlayer.closeContainer();
        return true;
    }
}
