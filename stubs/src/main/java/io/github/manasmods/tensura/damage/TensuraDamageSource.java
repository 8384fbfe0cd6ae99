// Stand-in (stubs/): plain stand-in of Tensura's TensuraDamageSource for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;

/** Tensura's extra damage-source data (on the sources TensuraDamageTypes makes). */
public interface TensuraDamageSource {
    void tensura$setElement(Element element);

    void tensura$setSkillType(Skill.SkillType skillType);

    void tensura$setResistanceBypassLevel(float level);

    void tensura$setBarrierBypassLevel(float level);

    void tensura$setDodgeBypass();
}
