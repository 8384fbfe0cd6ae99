// Stand-in (stubs/): plain stand-in of Tensura's ResistanceSkills for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.registry.skill;

import java.util.function.Supplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;

/** Resistance skills, looked up in the skill registry (the host registers them). */
public final class ResistanceSkills {
    public static final Supplier<ManasSkill> ABNORMAL_CONDITION_NULLIFICATION = () -> SkillAPI.getSkillRegistry()
            .get(ResourceLocation.fromNamespaceAndPath("tensura", "abnormal_condition_nullification"));

    private ResistanceSkills() {
    }
}
