// Stand-in (stubs/): plain stand-in of Tensura's UniqueSkillConfig for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.config.ability.skill;

import java.util.ArrayList;
import java.util.List;

/** Unique skill settings, read through ConfigRegistry. */
public class UniqueSkillConfig {
    public Creator Creator = new Creator();

    /** Creator: the unique skills it can create. */
    public static class Creator {
        public List<String> uniqueSkills = new ArrayList<>(List.of(
                "tensura:absolute_severance", "tensura:degenerate", "tensura:gluttony", "tensura:healer",
                "tensura:infinity_prison", "tensura:observer", "tensura:reaper", "tensura:traveler",
                "tensura:great_sage", "tensura:cook", "tensura:predator"));
    }
}
