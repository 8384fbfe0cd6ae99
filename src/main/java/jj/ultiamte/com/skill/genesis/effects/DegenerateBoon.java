/*
 * Grants a boon that works when a server player activates it. It finds the closest living entity
 * along the player's line of sight within 4.5 blocks, applies every threshold effect it is handed
 * to that entity, then grants ultimate-activation mastery. The two-argument activation does
 * nothing; the work happens only in the overload that receives the effect map. It also adds one
 * each to two DEGENERATE keyword counts.
 */
package jj.ultiamte.com.skill.genesis.effects;

import java.util.Map;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class DegenerateBoon implements Boon {
    private static final double HIT_RANGE = 4.5;

    private final String originName;

    public DegenerateBoon(String originName) {
        this.originName = originName;
    }

    @Override
    public boolean isActive() { return true; }

    @Override
    public EmissionType getEmissionType() { return EmissionType.NONE; }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {}

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        // Effects and mastery run only on the server side and only for players.
        if (wielder.level().isClientSide()) return;
        if (!(wielder instanceof ServerPlayer player)) return;

        LivingEntity hitTarget = findTargetInRange(player);
        // If no target is hit, no effect is applied and no mastery is granted.
        if (hitTarget == null) return;

        // Every effect in the map is applied whatever its key, with the player as wielder.
        for (ThresholdEffect effect : effects.values()) {
            effect.applyTo(player, hitTarget);
        }

        // Grant mastery for the ultimate activation
        UltimateVesselSkill.grantMasteryForUltimateActivation(player);
    }

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {}

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {
        workingCopy.merge(SkillKeyword.DEGENERATE_SYNTHESIS, 1, Integer::sum);
        workingCopy.merge(SkillKeyword.DEGENERATE_FUSED_GENESIS, 1, Integer::sum);
    }

    @Override
    public String getOriginName() { return originName; }

    @Override
    public String getDisplayName() { return "Shiva, Keeper of Balance"; }

    @Override
    public String getDescription() {
        return "Releases the properties inherent to the target and separates them, transforming two differing targets into a single object.";
    }

    private LivingEntity findTargetInRange(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HIT_RANGE));
        // The search box is the player's box swept 4.5 blocks along the look vector and grown by
        // one block on each side, so entities near the ray become candidates. The hit test then
        // keeps the closest entity that the segment from eye to end meets.
        AABB bb = player.getBoundingBox().expandTowards(look.scale(HIT_RANGE)).inflate(1.0);
        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(player.level(), player, start, end, bb,
            e -> e instanceof LivingEntity && e != player, 0.0F);
        return hitResult != null ? (LivingEntity) hitResult.getEntity() : null;
    }
}
