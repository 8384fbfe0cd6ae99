// Stand-in (stubs/): plain stand-in of Tensura's SkillHelper for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SkillHelper {

    private SkillHelper() {
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return learnSkill(entity, instance, -1);
    }

    /** Learns the instance (temporary for {@code removeTime} ticks unless -1); players are told. False if already known. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime) {
        instance.setRemoveTime(removeTime);
        if (!SkillAPI.getSkillsFrom(entity).learnSkill(instance)) return false;
        if (entity instanceof Player player) {
            player.sendSystemMessage(Component.translatable("tensura.skill.acquire", instance.getDisplayName())
                    .withStyle(ChatFormatting.GOLD));
        }
        return true;
    }
}
