// Stand-in (stubs/): plain stand-in of Tensura's TensuraDamageHelper for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraDamageHelper {

    private TensuraDamageHelper() {
    }

    /** A source of the type caused by the attacker; with a Tensura skill instance it carries that skill's type. */
    public static DamageSource getAbilityDamageSource(ResourceKey<DamageType> type, LivingEntity attacker,
                                                      ManasSkillInstance instance) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(attacker.level(), type, attacker);
        if (instance != null && instance.getSkill() instanceof Skill skill) {
            ((TensuraDamageSource) source).tensura$setSkillType(skill.getType());
        }
        return source;
    }

    /** Takes the amount from the target's spiritual health; at 0 the target dies (spiritual damage). */
    public static void directSpiritualHurt(LivingEntity target, LivingEntity attacker, float amount) {
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        ex.setSpiritualHealth(Math.max(0, ex.getSpiritualHealth() - amount));
        ex.markDirty();
        if (ex.getSpiritualHealth() <= 0 && target.isAlive()) {
            target.hurt(TensuraDamageTypes.getEntityDamageSource(target.level(), TensuraDamageTypes.SPIRITUAL, attacker),
                    Float.MAX_VALUE);
        }
    }
}
