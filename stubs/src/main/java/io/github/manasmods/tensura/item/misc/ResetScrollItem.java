// Stand-in (stubs/): plain stand-in of Tensura's ResetScrollItem for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.server.level.ServerPlayer;

/** The Reset Scroll's effect (the item itself is not modelled). */
public final class ResetScrollItem {

    private ResetScrollItem() {
    }

    /** Resets the player's progress: every learned skill but ultimate ones is forgotten, existence back to its start. */
    public static void resetEverything(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (instance.getSkill() instanceof Skill s && s.getType() == Skill.SkillType.ULTIMATE) continue;
            storage.forgetSkill(instance.getSkillId());
        }
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        ex.setTrueHero(false);
        ex.setTrueDemonLord(false);
        ex.setMaxMagicule(1000);
        ex.setMaxAura(1000);
        ex.setMagicule(1000);
        ex.setAura(1000);
        ex.markDirty();
        storage.markDirty();
    }
}
