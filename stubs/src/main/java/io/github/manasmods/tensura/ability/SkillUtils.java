// Stand-in (stubs/): plain stand-in of Tensura's SkillUtils for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {

    private SkillUtils() {
    }

    public static boolean hasSkill(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent();
    }

    /** Learned and no longer being learned (mastery not negative). */
    public static boolean hasSkillFully(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).filter(i -> i.getMastery() >= 0).isPresent();
    }
}
