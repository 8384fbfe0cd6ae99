/*
 * Runs a server-side kill ability for players, gated by a per-player cooldown kept in a static map
 * shared by all instances. Activation finds the living entity on the player's look ray and applies
 * every supplied threshold effect to it, COPY and THIEF first. Only then is the magicule check
 * acted on: if the player can pay, the target is killed outright, with heavy space damage as a
 * fallback. A kill feeds the EP bonus and the copy and theft passes over the target's skills.
 * Copying runs before theft, so a skill copied first is skipped by theft and remains with the
 * target.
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
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Reaper boon. On activation, kills the living entity the player is looking at within reach
 * (if the player can pay the target's magicule), then transfers EP from slain players and copies
 * or steals the target's skills according to the SKILL_COPY / SKILL_THIEF thresholds.
 */
public class ReaperBoon implements Boon {

    /**
     * Reach in blocks of the look ray used by findTargetInRange.
     */
    private static final double HIT_RANGE = 4.5D;
    /**
     * Measured in game ticks: 1000 ticks is 50 seconds at the standard 20 ticks per second.
     */
    private static final long COOLDOWN_TICKS = 1000L;
    /**
     * Static and keyed by player UUID, so a use through any ReaperBoon instance starts the
     * cooldown for all of them.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * Registry path of the wielder's origin skill, matched against learned skills to decide
     * whether unique copies are mastered.
     */
    private final String originName;

    public ReaperBoon(String originName) {
        this.originName = originName;
    }

    @Override public boolean isActive() { return true; }
    @Override public EmissionType getEmissionType() { return EmissionType.NONE; }

    /**
     * The two-argument form does nothing; all the work happens in the overload that receives the
     * threshold effects.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {}

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        // Only server players can use the ability; other wielders, and any client-side call,
        // return before the cooldown is touched.
        if (wielder.level().isClientSide()) return;
        if (!(wielder instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();
        long gameTime = player.level().getGameTime();
        Long lastUse = COOLDOWNS.get(playerId);
        // The timestamp is stored before a target is found, so a use that misses still starts the
        // cooldown. Example: used at tick 5000, the next use succeeds from tick 6000, since 6000 -
        // 5000 is not below 1000.
        if (lastUse != null && (gameTime - lastUse) < COOLDOWN_TICKS) return;
        COOLDOWNS.put(playerId, gameTime);

        LivingEntity hitTarget = findTargetInRange(player);
        if (hitTarget == null) return;

        // The kill costs as much magicule as the target currently has.
        IExistence targetExistence = TensuraStorages.getExistenceFrom(hitTarget);
        // A target without Existence data is priced at 0 magicule.
        double targetMagicule = targetExistence != null ? targetExistence.getMagicule() : 0;
        double shortfall = EnergyHelper.isOutOfMagiculeConsuming(player, targetMagicule, 0);
        // Any non-zero shortfall from the helper counts as not enough energy.
        boolean hasEnoughEnergy = shortfall == 0;

        // COPY/THIEF effects are applied first.
        for (ThresholdEffect effect : effects.values()) {
            // Effects run before the energy check, so they reach the target even when the kill is
            // later skipped for lack of magicule.
            if (effect.getSourceKeyword() == SkillKeyword.SKILL_COPY ||
                effect.getSourceKeyword() == SkillKeyword.SKILL_THIEF) {
                effect.applyTo(player, hitTarget);
            }
        }

        // Then all other effects.
        for (ThresholdEffect effect : effects.values()) {
            // The same map is walked again with the opposite test, so every effect runs exactly
            // once, with COPY and THIEF effects before the rest.
            if (effect.getSourceKeyword() != SkillKeyword.SKILL_COPY &&
                effect.getSourceKeyword() != SkillKeyword.SKILL_THIEF) {
                effect.applyTo(player, hitTarget);
            }
        }

        // Grant Mastery for Ultimate Vessel
        UltimateVesselSkill.grantMasteryForUltimateActivation(player);

        // Insufficient energy: no kill, no skill transfer.
        if (!hasEnoughEnergy) {
            // By this point the cooldown and the Ultimate Vessel mastery grant have already
            // happened, so an unaffordable use still spends both.
            return;
        }

        // Instant death first; if the target survives that, follow up with up to four
        // space-elemental hits that bypass barriers, resistances and dodging.
        if (!hitTarget.isDeadOrDying()) {
            // Health is zeroed and die() is called directly with a generic kill source, skipping
            // the usual damage handling.
            hitTarget.setHealth(0);
            hitTarget.die(hitTarget.damageSources().genericKill());
        }
        // Fallback for a target that is still not dead or dying; each of up to four 10000-point
        // hits is made only while it stays alive, and the loop stops as soon as one kills it.
        if (!hitTarget.isDeadOrDying()) {
            for (int i = 0; i < 4 && !hitTarget.isDeadOrDying(); i++) {
                DamageSource ds = TensuraDamageTypes.getEntityDamageSource(
                        hitTarget.level(), TensuraDamageTypes.SPACE_ELEMENTAL, player);
                // Each hit gets a fresh source tagged as an ultimate space attack with barrier and
                // resistance bypass level 3 and dodge bypass.
                TensuraDamageSource tds = (TensuraDamageSource) ds;
                tds.tensura$setSkillType(Skill.SkillType.ULTIMATE);
                tds.tensura$setElement(Element.SPACE);
                tds.tensura$setBarrierBypassLevel(3);
                tds.tensura$setResistanceBypassLevel(3);
                tds.tensura$setDodgeBypass();
                hitTarget.hurt(ds, 10000F);
            }
        }

        // On a kill: half of a slain player's EP goes to the wielder, then skills are copied/stolen.
        if (hitTarget.isDeadOrDying()) {
            // Only slain players give EP. The bonus is added to the wielder without being taken
            // from the target; for example, a player with 800 EP gives +400.
            if (hitTarget instanceof Player) {
                IExistence targetEx = TensuraStorages.getExistenceFrom(hitTarget);
                if (targetEx != null) {
                    double targetEP = targetEx.getEP();
                    if (targetEP > 0) {
                        IExistence killerEx = TensuraStorages.getExistenceFrom(player);
                        if (killerEx != null) killerEx.setEP(killerEx.getEP() + (targetEP * 0.5D));
                    }
                }
            }
            SkillStorage targetStorage = SkillAPI.getSkillsFrom(hitTarget);
            SkillStorage wielderStorage = SkillAPI.getSkillsFrom(player);
            // Without either skill storage there is nothing to copy or steal, so the activation
            // ends here.
            if (targetStorage == null || wielderStorage == null) return;

            // Thresholds of the COPY/THIEF effects present (0 if absent).
            int copyThreshold = 0, thiefThreshold = 0;
            // A later matching effect overwrites an earlier one; with no COPY or THIEF effect its
            // threshold stays 0 and the matching pass below is skipped.
            for (ThresholdEffect effect : effects.values()) {
                if (effect.getSourceKeyword() == SkillKeyword.SKILL_COPY) copyThreshold = effect.getThresholdValue();
                else if (effect.getSourceKeyword() == SkillKeyword.SKILL_THIEF) thiefThreshold = effect.getThresholdValue();
            }

            if (copyThreshold >= 1) {
                // Whether the wielder's own origin skill is at max mastery.
                boolean wielderUltimateMastered = false;
                // Finds the origin skill by registry path; if the wielder does not have it,
                // mastered stays false.
                for (ManasSkillInstance ws : wielderStorage.getLearnedSkills()) {
                    if (ws.getSkill() == null) continue;
                    String wn = ws.getSkill().getRegistryName().getPath();
                    if (originName.equals(wn)) {
                        wielderUltimateMastered = ws.getMastery() >= ws.getMaxMastery();
                        break;
                    }
                }

                for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
                    // Temporary skills and skills with negative mastery are never copied.
                    if (inst.isTemporarySkill() || inst.getMastery() < 0) continue;
                    // Non-unique (EXTRA/COMMON/MAGIC): copyable at copyThreshold >= 1.
                    // Unique: copyable at copyThreshold >= 5.
                    boolean isNonUnique = inst.is(TensuraSkillTags.EXTRA_SKILLS)
                            || inst.is(TensuraSkillTags.COMMON_SKILLS)
                            || inst.is(TensuraSkillTags.MAGIC);
                    boolean isUnique = inst.is(TensuraSkillTags.UNIQUE_SKILLS);
                    // Example: at copy threshold 3 an extra skill passes but a unique one is
                    // skipped; at 5 both pass.
                    if (!isNonUnique && !(isUnique && copyThreshold >= 5)) continue;
                    ManasSkill skill = inst.getSkill();
                    if (skill == null) continue;
                    // Skills the wielder already has are skipped, so repeated kills never create a
                    // second instance of a skill.
                    if (wielderStorage.getSkill(skill).isPresent()) continue;

                    // Unique copies at thresholds 5-12: skipped at thief >= 7 unless the origin skill
                    // is mastered; otherwise learned at 50% mastery, marked unevolvable if not mastered.
                    if (isUnique && copyThreshold >= 5 && copyThreshold <= 12) {
                        // Thief threshold 7 is also where unique theft starts, so an unmastered
                        // wielder leaves those unique skills to the theft pass below instead of
                        // copying them.
                        if (thiefThreshold >= 7 && !wielderUltimateMastered) continue;
                        TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
                        // Copies start at half of the skill's maximum mastery and inherit the
                        // target's remove time.
                        newInstance.setMastery(newInstance.getMaxMastery() * 0.50);
                        if (!wielderUltimateMastered) {
                            newInstance.getOrCreateTag().putBoolean("unevolvable", true);
                        }
                        SkillHelper.learnSkill(player, newInstance, inst.getRemoveTime());
                        continue;
                    }

                    // Non-unique copies, and unique copies at copy threshold 13 or more, are
                    // learned at half mastery without the unevolvable tag.
                    TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
                    newInstance.setMastery(newInstance.getMaxMastery() * 0.50);
                    SkillHelper.learnSkill(player, newInstance, inst.getRemoveTime());
                }
            }
            // Runs after copying, so any skill copied above counts as already held and is not
            // stolen from the target.
            if (thiefThreshold >= 1) {
                for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
                    if (inst.isTemporarySkill() || inst.getMastery() < 0) continue;
                    // Skills tagged NO_PLUNDERING are never stolen.
                    if (inst.is(TensuraSkillTags.NO_PLUNDERING)) continue;
                    // Non-unique (EXTRA/COMMON/COPIABLE_MAGIC/SPIRITUAL_MAGIC): thief >= 1.
                    // Unique: thief >= 7.
                    boolean isNonUnique = inst.is(TensuraSkillTags.EXTRA_SKILLS)
                            || inst.is(TensuraSkillTags.COMMON_SKILLS)
                            || inst.is(TensuraSkillTags.COPIABLE_MAGIC)
                            || inst.is(TensuraSkillTags.SPIRITUAL_MAGIC);
                    boolean isUnique = inst.is(TensuraSkillTags.UNIQUE_SKILLS);
                    // Example: at thief threshold 5 a common skill is taken but a unique one is
                    // skipped; from 7 both are taken.
                    if (!isNonUnique && !(isUnique && thiefThreshold >= 7)) continue;
                    ManasSkill skill = inst.getSkill();
                    if (skill == null) continue;
                    if (wielderStorage.getSkill(skill).isPresent()) continue;

                    // The game rule decides whether the target loses the skill, while the plunder
                    // event may cancel the transfer or swap the skill through the Changeable.
                    boolean canSteal = TensuraGameRules.canStealSkill(hitTarget.level());
                    Changeable<ManasSkill> changeable = Changeable.of(skill);
                    EventResult result = TensuraSkillEvents.SKILL_PLUNDER.invoker()
                            .plunder(hitTarget, player, canSteal, changeable);
                    if (result.isFalse()) continue;
                    ManasSkill finalSkill = changeable.get();

                    TensuraSkillInstance newInstance = new TensuraSkillInstance(finalSkill);
                    newInstance.setMastery(newInstance.getMaxMastery() * 0.50);
                    // The target forgets the original skill, not a swapped one, and only when
                    // learning succeeded and the game rule allows stealing.
                    if (SkillHelper.learnSkill(player, newInstance, inst.getRemoveTime()) && canSteal)
                        SkillAPI.getSkillsFrom(hitTarget).forgetSkill(skill);
                }
            }
        }
    }

    /**
     * No-op hooks: this boon has no per-tick perception behaviour and leaves the keyword profile
     * unchanged.
     */
    @Override public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {}

    @Override public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {}

    @Override public String getOriginName() { return originName; }
    @Override public String getDisplayName() { return "Hel, Lord of Death"; }
    @Override public String getDescription() {
        return "Kill all. Watch over and strike down, like The Reaper you were meant to be";
    }

    /**
     * Casts a ray from the eyes 4.5 blocks along the look direction and returns the closest living
     * entity other than the player that the ray crosses. The search box is the player's box
     * stretched along the ray and grown by one block; the result is null when nothing is hit.
     */
    private LivingEntity findTargetInRange(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HIT_RANGE));
        AABB bb = player.getBoundingBox()
                .expandTowards(look.scale(HIT_RANGE))
                .inflate(1.0D);
        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
            player.level(), player, start, end, bb,
            e -> e instanceof LivingEntity && e != player, 0.0F);
        return hitResult != null ? (LivingEntity) hitResult.getEntity() : null;
    }
}
