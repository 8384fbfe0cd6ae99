// Stand-in (stubs/): plain stand-in of Tensura's Skill for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

/** A Tensura skill of a {@link SkillType}; its instances are {@link TensuraSkillInstance}s. */
public class Skill extends ManasSkill {
    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public enum SkillType {
        COMMON, EXTRA, UNIQUE, ULTIMATE, RESISTANCE
    }
}
