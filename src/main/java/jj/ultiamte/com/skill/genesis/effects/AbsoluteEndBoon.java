package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.magic.SeveranceCutterProjectile;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Single-target Boon: Absolute End.
 *
 * onActivate:
 *   1. Fires a Severance Cutter projectile
 *   2. Calls onHitEntity at the target
 * onHitEntity:
 *   - Target not guarded -> instant kill
 *   - Target guarded -> apply highest Severance threshold effect
 *   - Enhancement bonus multiplier feeds into severance calculation
 *   - All other Boons in the registry are cross-invoked
 *
 * Severance Cutter projectile:
 *   - speed = 2.5f
 *   - delayTick: 3
 */
public class AbsoluteEndBoon implements Boon {

    public static final Class<SeveranceCutterProjectile> PROJECTILE_ENTITY_CLASS =
            SeveranceCutterProjectile.class;

    // Keyed by player UUID -- set externally before ability fires
    // to communicate the charge level multiplier
    static final Map<UUID, Integer> PENDING_CHARGE_MULTIPLIER =
            new ConcurrentHashMap<>();

    private final String           originName;
    private final AbilityRegistry  registry;
    private final Predicate<LivingEntity> guardChecker;

    /**
     * Without a guard checker every target counts as unguarded, so hits from this constructor
     * always take the instant-kill path and never the Severance path.
     */
    public AbsoluteEndBoon(String originName, AbilityRegistry registry) {
        this(originName, registry, entity -> false);
    }

    public AbsoluteEndBoon(String originName, AbilityRegistry registry,
                           Predicate<LivingEntity> guardChecker) {
        this.originName   = originName;
        this.registry     = registry;
        this.guardChecker = guardChecker;
    }

    /**
     * Fires the Severance Cutter projectile and immediately hits the target.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // The projectile is spawned only on the server and only for a non-null wielder, but the
        // hit below runs either way, so damage never depends on the projectile connecting.
        fireProjectile(wielder);
        // Center hit: immediately trigger onHitEntity at target entity
        onHitEntity(wielder, target);
    }

    @Override
    public void onHitEntity(LivingEntity wielder, LivingEntity target) {
        // A null or dying target skips kill and Severance, but the cross-invoked effects still run
        // and may receive a null target.
        if (target == null || target.isDeadOrDying()) {
            // Still cross-invoke orthogonal boons
            crossInvokeAll(wielder, target);
            return;
        }

        boolean guarded = guardChecker.test(target);

        // Check Severance Mastery effects
        SeveranceEffect severance = findHighestSeverance();
        double enhanceMultiplier = findEnhanceMultiplier();

        // A guarded target with no Severance effect in the registry gets only the cross-invoked
        // effects.
        if (!guarded) {
            // Not guarded -> instant kill
            doKill(wielder, target);
        } else if (severance != null) {
            // Severance Boon: apply highest Severance effect to guarded target
            doSeverance(wielder, target, severance, enhanceMultiplier);
        }
        // If neither: Absolute End doesn't proc this Boon's custom effect for guarded
        // but still cross-invokes orthogonal boons

        // Cross-invoke all other orthogonal Boons
        crossInvokeAll(wielder, target);
    }

    /**
     * Per-hit dispatch with the given effect map.
     * All non-Severance effects are applied once, then the Severance slashes
     * (scaled by charge level and mastery) are dealt instantly, each slash
     * re-applying the non-Severance effects. Unguarded targets are then killed.
     */
    @Override
    public void onHitEntity(LivingEntity wielder, LivingEntity target,
                            Map<SkillKeyword, ThresholdEffect> effects) {
        // Unlike the two-argument overload, nothing is applied here for a null or dying target.
        if (target == null || target.isDeadOrDying()) return;

        double enhanceMultiplier = findEnhanceMultiplier();

        // Locate SeveranceEffect for this hit from the provided map
        SeveranceEffect severance = null;
        // Only the first SeveranceEffect the map yields is used; any others in the map are
        // ignored.
        for (ThresholdEffect e : effects.values()) {
            if (e instanceof SeveranceEffect se) { severance = se; break; }
        }

        // Consume any pending charge multiplier for this wielder
        int chargeMult = getAndClearPendingCharge(wielder.getUUID());

        // Apply all non-Severance boon effects
        for (ThresholdEffect e : effects.values()) {
            // Each non-Severance effect runs once here and once more per slash below, so 3 slashes
            // mean 4 applications in total.
            if (!(e instanceof SeveranceEffect)) {
                e.applyTo(wielder, target);
            }
        }

        // Mastery is granted on every hit that reaches this point, whether or not the target is
        // guarded or a Severance effect exists.
        UltimateVesselSkill.grantMasteryForUltimateActivation(wielder);

        boolean guarded = guardChecker.test(target);

        // The pending charge was consumed above even when no Severance effect is present, so it
        // never carries over to a later hit.
        if (severance != null) {
            // Example: 3 base slashes, charge level 2 and tier 14 give 3 * 2 * 2 = 12 slashes;
            // with no pending charge the multiplier is 1.
            int slashCount = severance.getSlashCount();
            // Severance tier 14+ -> double slash count
            boolean mastered = severance.getTier() >= 14;
            int masteryMult = mastered ? 2 : 1;
            // Charge level multiplies slash count
            int totalSlashCount = slashCount * chargeMult * masteryMult;

            // Apply all slash damage via bypass DamageSource
            applyInstantSeverance(wielder, target, severance, enhanceMultiplier, totalSlashCount);

            // Immediately re-apply non-Severance effects once per slash
            // so all slash instances carry Boon effects at kill time
            for (int i = 0; i < totalSlashCount; i++) {
                for (ThresholdEffect e : effects.values()) {
                    if (!(e instanceof SeveranceEffect)) {
                        e.applyTo(wielder, target);
                    }
                }
            }
        }
        // An unguarded target is killed even after taking the slashes; a guarded target keeps only
        // the slash damage.
        if (!guarded) {
            // Instant kill for unguarded -- separate from slash path
            doKill(wielder, target);
        }
    }

    /**
     * Applies all Severance slashes instantly with a bypassing Space damage source.
     */
    private void applyInstantSeverance(LivingEntity wielder, LivingEntity target,
                                       SeveranceEffect severance,
                                       double enhanceMultiplier, int totalSlashCount) {
        // Computed once from health before the first slash, so every slash deals the same amount
        // even as health drops.
        float baseDamage = (float) severance.calculatePerSlashDamage(
                target.getHealth(), target.getMaxHealth());
        // The multiplier is additive: base 20 with an Enhancement multiplier of 0.5 gives 30 per
        // slash.
        float damagePerSlash = (float) (baseDamage * (1.0 + enhanceMultiplier));
        // Zero or negative damage skips every hurt call, including all slashes.
        if (damagePerSlash <= 0f) return;

        // Build bypass DamageSource: Space element, resistance 3, barrier 3, dodge bypass
        DamageSource source =
                TensuraDamageTypes.getEntityDamageSource(
                        wielder.level(), TensuraDamageTypes.SPACE_ELEMENTAL, wielder);
        // The bypass settings apply only when the source is a TensuraDamageSource; otherwise the
        // plain source is used unchanged.
        if (source instanceof TensuraDamageSource tds) {
            tds.tensura$setElement(Element.SPACE);
            tds.tensura$setResistanceBypassLevel(3f);
            tds.tensura$setBarrierBypassLevel(3f);
            tds.tensura$setDodgeBypass();
        }

        // Reset invulnerableTime so each slash can penetrate the iframe window
        for (int i = 0; i < totalSlashCount; i++) {
            // Otherwise the hurt cooldown set by the previous slash would absorb the following
            // slashes.
            target.invulnerableTime = 0;
            target.hurt(source, damagePerSlash);
        }
    }

    /**
     * Positions the projectile 2 blocks in front of the wielder at eye height
     * and sets its flight along the wielder's look direction
     * (speed=2.5, delayTick=3, no gravity).
     */
    public void fireProjectileAlongLook(LivingEntity wielder, SeveranceCutterProjectile projectile) {
        // getLookAngle is a unit vector, so the 2.0 scale is exactly 2 blocks, and looking up or
        // down also shifts the height.
        Vec3 look = wielder.getLookAngle();
        // Feet-level X/Z, eye-height Y
        // so the slash appears centered on the player's sight line.
        projectile.setPos(wielder.position()
                .add(look.scale(2.0))       // 2 blocks in front of player
                .add(0, wielder.getEyeHeight() - projectile.getBoundingBox().getYsize() * 0.5, 0));
        // A delay vector of length 2.5 matches the speed set below.
        projectile.setDelayVec(look.scale(2.5));
        projectile.setDelayTick(3);
        projectile.setSpeed(2.5f);
        projectile.updateShootRotation();
        projectile.setNoGravity(true);
    }

    void fireProjectile(LivingEntity wielder) {
        if (wielder == null) return;
        Level level = wielder.level();
        // Spawning is server-side only; entities added on the client would not be synchronised.
        if (level == null || level.isClientSide()) return;

        SeveranceCutterProjectile projectile = new SeveranceCutterProjectile(level, wielder);
        fireProjectileAlongLook(wielder, projectile);
        level.addFreshEntity(projectile);
    }

    /**
     * Without a wielder the kill uses a generic source, since there is no attacker to attribute
     * the magic damage to.
     */
    void doKill(LivingEntity wielder, LivingEntity target) {
        if (target == null || target.isDeadOrDying()) return;
        // Maximum magic damage (generic without a wielder) -- force kill
        target.hurt(
                wielder != null
                        ? wielder.damageSources().magic()
                        : target.damageSources().generic(),
                Float.MAX_VALUE);
    }

    /**
     * Applies the highest-tier Severance effect against the guarded target.
     */
    void doSeverance(LivingEntity wielder, LivingEntity target,
                     SeveranceEffect severance, double enhanceMultiplier) {
        severance.applyTo(wielder, target, enhanceMultiplier);
    }

    /**
     * Returns the highest EnhanceEffect Boon multiplier in the registry.
     * Returns 0.0 if no Enhancement is present.
     */
    double findEnhanceMultiplier() {
        // Starting at 0.0 means negative multipliers are ignored and the result is never below
        // 0.0.
        double best = 0.0;
        for (Map.Entry<AbilityRegistry.ThresholdKey, ThresholdEffect> entry :
                registry.getAllThresholds().entrySet()) {
            if (entry.getKey().keyword() == SkillKeyword.ENHANCEMENT) {
                ThresholdEffect eff = entry.getValue();
                if (eff instanceof EnhanceEffect ee && ee.getBoonMultiplier() > best) {
                    best = ee.getBoonMultiplier();
                }
            }
        }
        return best;
    }

    // Boons that represent THIS Boon's own effects -- not double-applied by cross-invoke
    private static final Set<SkillKeyword> BOON_HANDLED_KEYWORDS =
            Set.of(SkillKeyword.SEVERANCE,     // handled by doSeverance()
                   SkillKeyword.ENHANCEMENT);   // consumed as multiplier, not direct effect

    /**
     * Cross-invokes ALL orthogonal Boon effects in the registry (except those
     * already handled by this Boon's custom logic).
     */
    void crossInvokeAll(LivingEntity wielder, LivingEntity target) {
        // Every registry entry except Severance and Enhancement is applied, including every tier
        // of a keyword, not only the highest.
        for (Map.Entry<AbilityRegistry.ThresholdKey, ThresholdEffect> entry :
                registry.getAllThresholds().entrySet()) {
            if (BOON_HANDLED_KEYWORDS.contains(entry.getKey().keyword())) {
                continue; // skip Boons handled by this Boon's own custom logic
            }
            // Cross-invoke orthogonal boons
            entry.getValue().applyTo(wielder, target);
        }
    }

    /**
     * Exposes the highest Severance effect for testing.
     */
    SeveranceEffect findHighestSeveranceForTest() {
        return findHighestSeverance();
    }

    private SeveranceEffect findHighestSeverance() {
        SeveranceEffect best = null;
        // Starting at -1 lets a threshold of 0 qualify; on equal values the first entry found is
        // kept.
        int bestValue = -1;
        for (Map.Entry<AbilityRegistry.ThresholdKey, ThresholdEffect> entry :
                registry.getAllThresholds().entrySet()) {
            if (entry.getKey().keyword() == SkillKeyword.SEVERANCE) {
                ThresholdEffect eff = entry.getValue();
                if (eff instanceof SeveranceEffect se && se.getThresholdValue() > bestValue) {
                    bestValue = se.getThresholdValue();
                    best = se;
                }
            }
        }
        return best;
    }

    @Override
    public String getOriginName() { return originName; }

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {
        // Absolute End contributes no weight
    }

    @Override
    public EmissionType getEmissionType() { return EmissionType.PROJECTILE; }

    @Override
    public boolean isActive() { return true; }

    @Override
    public boolean isGuard() { return false; }

    @Override
    public String getDisplayName() { return "Absolute End"; }

    @Override
    public String getDescription() {
        return "The ultimate offence. Sever the very law that defines this world.";
    }

    /** Returns and clears the pending charge multiplier for this wielder (default 1). */
    static int getAndClearPendingCharge(UUID uuid) {
        // remove returns and clears in one atomic step, so a charge is consumed by only one hit.
        Integer v = PENDING_CHARGE_MULTIPLIER.remove(uuid);
        return v != null ? v : 1;
    }

    /** Sets the charge level for a wielder; levels of 1 or less clear it. */
    public static void setPendingCharge(UUID uuid, int chargeLevel) {
        // An absent entry already reads as 1, so levels of 1 or less, including zero and
        // negatives, are not stored.
        if (chargeLevel <= 1) PENDING_CHARGE_MULTIPLIER.remove(uuid);
        else PENDING_CHARGE_MULTIPLIER.put(uuid, chargeLevel);
    }
}
