// Stand-in (stubs/): plain stand-in of Tensura's IAbilityCreator for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

/** A skill that creates skills through a SkillCreationMenu. */
public interface IAbilityCreator {
    /** Cooldown in ticks put on the creating mode after a creation. */
    int getCreationCooldown(ManasSkillInstance instance, LivingEntity entity);

    /** Called on each creation (mastery gain). */
    void onGainingCreatingMastery(ManasSkillInstance instance, LivingEntity entity);
}
