/*
 * Plunders skills from a hit target on the server. It gathers the target's eligible skills and
 * picks up to thresholdValue of them at random without repeats. The plunder event may veto or
 * replace each pick before the wielder learns it at half mastery. Extra, common, copiable-magic
 * and spiritual-magic skills are eligible at any value, unique skills only from value 7, and
 * anything tagged no-plundering is excluded. Whether the target loses the original skill depends
 * on the steal game rule, read once per hit.
 */
package jj.ultiamte.com.skill.genesis.effects;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.List;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

public class SkillThiefEffect implements ThresholdEffect {

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    public SkillThiefEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) return;
        if (wielder.level().isClientSide()) return;

        SkillStorage wielderStorage = SkillAPI.getSkillsFrom(wielder);
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (wielderStorage == null || targetStorage == null) return;

        List<ManasSkillInstance> lootable = new ArrayList<>();
        for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
            if (inst.isTemporarySkill()) continue;
            if (inst.getMastery() < 0.0) continue;
            // Temporary, negative-mastery and no-plundering skills are dropped before any category
            // tag is checked.
            if (inst.is(TensuraSkillTags.NO_PLUNDERING)) continue;

            if (inst.is(TensuraSkillTags.EXTRA_SKILLS)
                    || inst.is(TensuraSkillTags.COMMON_SKILLS)
                    || inst.is(TensuraSkillTags.COPIABLE_MAGIC)
                    || inst.is(TensuraSkillTags.SPIRITUAL_MAGIC)) {
                lootable.add(inst);
                // Skipping ahead keeps a skill that carries both a basic tag and the unique tag
                // from being added twice.
                continue;
            }

            if (this.thresholdValue >= 7 && inst.is(TensuraSkillTags.UNIQUE_SKILLS)) {
                lootable.add(inst);
            }
        }

        if (lootable.isEmpty()) return;
        // The steal rule is read from the target's level and used for both the event call and the
        // forget step.
        boolean canSteal = TensuraGameRules.canStealSkill(target.level());

        // At most thresholdValue picks are made: value 3 against five eligible skills draws three,
        // and against two draws two.
        int count = Math.min(this.thresholdValue, lootable.size());
        for (int i = 0; i < count; i++) {
            // Removing the pick from the list means the same instance cannot be drawn twice in one
            // hit.
            ManasSkillInstance picked = lootable.remove(target.getRandom().nextInt(lootable.size()));
            ManasSkill skill = picked.getSkill();
            if (skill == null) continue;
            // A skipped draw still counts toward the pick total, because the loop does not redraw.
            if (wielderStorage.getSkill(skill).isPresent()) continue;

            Changeable<ManasSkill> changeable = Changeable.of(skill);
            // Listeners may cancel the plunder through the result or swap the skill through the
            // Changeable. The wielder learns whatever skill the Changeable holds afterwards.
            EventResult result = TensuraSkillEvents.SKILL_PLUNDER.invoker()
                    .plunder(target, wielder, canSteal, changeable);
            if (result.isFalse()) continue;
            ManasSkill finalSkill = changeable.get();
            TensuraSkillInstance newInstance = new TensuraSkillInstance(finalSkill);
            newInstance.setMastery(newInstance.getMaxMastery() * 0.5);
            boolean learned = SkillHelper.learnSkill(wielder, newInstance, picked.getRemoveTime());
            if (learned) {
                if (canSteal) {
                    // The target forgets the originally picked skill, not any replacement, and
                    // only when learning succeeded and stealing is allowed.
                    SkillAPI.getSkillsFrom(target).forgetSkill(skill);
                }
                wielder.level().playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                        SoundEvents.PLAYER_LEVELUP, wielder.getSoundSource(), 1.0f, 1.0f);
            }
        }
    }

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }
}
