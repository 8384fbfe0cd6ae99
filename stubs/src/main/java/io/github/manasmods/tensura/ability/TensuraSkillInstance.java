// Stand-in (stubs/): plain stand-in of Tensura's TensuraSkillInstance for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

/** Instance of a Tensura skill (no extra state in the stand-in). */
public class TensuraSkillInstance extends ManasSkillInstance {

    public TensuraSkillInstance(ManasSkill skill) {
        super(skill);
    }
}
