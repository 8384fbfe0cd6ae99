package jj.ultiamte.com.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import jj.ultiamte.com.skill.genesis.effects.AnalystEffect;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into {@link ManasSkillInstance#addMasteryPoint} so the Analyst's
 * mastery bonus is applied regardless of which mod calls
 * {@code addMasteryPoint}.
 *
 * <p>Uses {@link AnalystEffect#getActiveMasteryBonus} to resolve the bonus.
 */
@Mixin(ManasSkillInstance.class)
public abstract class MasteryBoostMixin {

    /**
     * Runs after the normal point is added, so the Analyst bonus comes on top of it. This holds no
     * matter which mod called addMasteryPoint.
     */
    @Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"))
    private void onAddMasteryPoint(LivingEntity entity, CallbackInfo ci) {
        // The bonus is applied only on the server.
        if (entity == null || entity.level().isClientSide()) return;

        int bonus = AnalystEffect.getActiveMasteryBonus(entity);
        if (bonus <= 0) return;

        ManasSkillInstance self = (ManasSkillInstance) (Object) this;
        double current = self.getMastery();
        double max = self.getMaxMastery();
        // Nothing is written once mastery is already at the maximum.
        if (current >= max) return;

        // Clamped to the maximum. For example, 98 plus a bonus of 5 with a maximum of 100 gives
        // 100.
        self.setMastery(Math.min(current + bonus, max));
    }
}
