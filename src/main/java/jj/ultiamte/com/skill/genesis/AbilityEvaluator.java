package jj.ultiamte.com.skill.genesis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates genesis data in {@link UltimateSkillRecord} against the
 * {@link AbilityRegistry} to produce resolved ability effects.
 *
 * <p>Uses the <b>highest passed threshold</b> per keyword. If a boon is
 * registered for the origin, it modifies the working profile before
 * threshold matching. If no boon exists, the evaluation continues
 * without one.</p>
 */
public final class AbilityEvaluator {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(AbilityEvaluator.class);

    private AbilityEvaluator() {}

    /**
     * Evaluates the given vessel against the registry, returning a new
     * evaluation result with resolved effects.
     */
    public static EvaluationResult evaluate(UltimateSkillRecord vessel,
                                             AbilityRegistry registry) {
        String originName = vessel.originName();

        // 1. Build working keyword profile (defensive copy)
        Map<SkillKeyword, Integer> workingProfile =
                new LinkedHashMap<>(vessel.keywordProfile());

        // 2. Apply boon modification if registered
        Boon boon = registry.getBoon(originName);
        // Counts as applied whenever a boon is registered for the origin. Boon#isActive is not
        // consulted here.
        boolean boonApplied = boon != null;
        if (boonApplied) {
            boon.modifyKeywordProfile(workingProfile);
        } else if (!originName.isEmpty()) {
            LOGGER.warn("No boon registered for origin '{}'. "
                    + "Ultimate will run boon-less and may be underpowered by design.",
                    originName);
        }

        // 3. For each keyword, find highest passed threshold
        List<ResolvedAbility> abilityEntries = new ArrayList<>();
        Map<SkillKeyword, ThresholdEffect> resolvedEffects = new LinkedHashMap<>();

        for (var entry : workingProfile.entrySet()) {
            SkillKeyword keyword = entry.getKey();
            int value = entry.getValue();

            // Find the highest threshold passed for this keyword
            ThresholdEffect highestPassed = null;
            // Starting at MIN_VALUE lets any registered threshold win, including zero or negative
            // ones.
            int highestValue = Integer.MIN_VALUE;

            // Every registered threshold is scanned for each keyword, so cost grows with keywords
            // times thresholds.
            for (var threshEntry : registry.getAllThresholds().entrySet()) {
                AbilityRegistry.ThresholdKey key = threshEntry.getKey();
                if (key.keyword() != keyword) {
                    continue;
                }
                // The comparison is inclusive. With thresholds 10, 30 and 50, a value of 35
                // resolves to 30, a value of exactly 30 also resolves to 30, and a value of 5
                // resolves to nothing.
                if (value >= key.value() && key.value() > highestValue) {
                    highestPassed = threshEntry.getValue();
                    highestValue = key.value();
                }
            }

            if (highestPassed != null) {
                abilityEntries.add(new ResolvedAbility(
                        highestPassed.getAbilityId(),
                        keyword,
                        highestValue,
                        boonApplied ? originName : ""
                ));
                resolvedEffects.put(keyword, highestPassed);
            }
        }

        // 4. Return evaluated vessel with resolved abilities
        UltimateSkillRecord updatedRecord = new UltimateSkillRecord(
                vessel.id(),
                vessel.originName(),
                vessel.originDisplayName(),
                vessel.originDescription(),
                vessel.keywordProfile(),
                List.copyOf(abilityEntries)
        );

        return new EvaluationResult(updatedRecord, boon, resolvedEffects);
    }

    /**
     * Re-resolves effects for a vessel that already has abilities recorded.
     * This looks up the <em>current</em> threshold effect for each ability
     * in the vessel, rather than re-evaluating the keyword profile from scratch.
     */
    public static EvaluationResult reResolve(UltimateSkillRecord vessel,
                                              AbilityRegistry registry) {
        String originName = vessel.originName();
        Boon boon = registry.getBoon(originName);
        Map<SkillKeyword, ThresholdEffect> resolvedEffects = new LinkedHashMap<>();

        // Lookup needs an exact keyword and value match. If a threshold is later re-registered at
        // a different value, the ability is skipped rather than moved.
        for (ResolvedAbility ability : vessel.abilities()) {
            ThresholdEffect effect = registry.getThreshold(
                    ability.sourceKeyword(),
                    ability.thresholdPassed()
            );
            if (effect != null) {
                resolvedEffects.put(ability.sourceKeyword(), effect);
            } else {
                LOGGER.warn("Threshold effect for keyword '{}' at value {} "
                        + "not found in registry during re-resolution; skipping.",
                        ability.sourceKeyword(), ability.thresholdPassed());
            }
        }

        // The vessel record is returned as given, not rebuilt.
        return new EvaluationResult(vessel, boon, resolvedEffects);
    }

    /**
     * Computes threshold effects from the boon-modified profile for keywords
     * NOT already resolved.
     */
    public static Map<SkillKeyword, ThresholdEffect> getBoonAddedEffects(
            Boon boon,
            Map<SkillKeyword, Integer> baseProfile,
            Map<SkillKeyword, ThresholdEffect> alreadyResolved,
            AbilityRegistry registry) {

        if (boon == null) {
            return Map.of();
        }

        // Build modified profile, then apply resolution using the SAME
        // "highest passed threshold" algorithm as the main evaluation.
        Map<SkillKeyword, Integer> modifiedProfile = new LinkedHashMap<>(baseProfile);
        // Only the copy is modified. The caller's base profile stays unchanged.
        boon.modifyKeywordProfile(modifiedProfile);

        Map<SkillKeyword, ThresholdEffect> added = new LinkedHashMap<>();
        for (var entry : modifiedProfile.entrySet()) {
            SkillKeyword keyword = entry.getKey();
            int value = entry.getValue();

            // Skip keywords already resolved
            if (alreadyResolved.containsKey(keyword)) {
                continue;
            }

            // Highest passed threshold (same algorithm as evaluate())
            ThresholdEffect best = null;
            int bestVal = Integer.MIN_VALUE;
            for (var threshEntry : registry.getAllThresholds().entrySet()) {
                AbilityRegistry.ThresholdKey key = threshEntry.getKey();
                if (key.keyword() != keyword) {
                    continue;
                }
                if (value >= key.value() && key.value() > bestVal) {
                    best = threshEntry.getValue();
                    bestVal = key.value();
                }
            }

            if (best != null) {
                added.put(keyword, best);
            }
        }
        return added;
    }

    /**
     * Applies passive effects of all resolved threshold effects that are
     * not active abilities.
     */
    public static void applyPassives(
            LivingEntity wielder,
            Map<SkillKeyword, ThresholdEffect> resolvedEffects) {

        for (ThresholdEffect effect : resolvedEffects.values()) {
            // Active effects are left out. Passives are applied again on every call, with no
            // tracking of earlier applications.
            if (!effect.isActive()) {
                effect.applyPassive(wielder);
            }
        }
    }
}
