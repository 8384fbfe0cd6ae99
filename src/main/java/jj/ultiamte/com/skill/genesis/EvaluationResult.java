package jj.ultiamte.com.skill.genesis;

import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Output of {@link AbilityEvaluator} — contains the resolved
 * record, the boon instance (if any), and a map of resolved effects
 * keyed by source keyword.
 */
public record EvaluationResult(
        UltimateSkillRecord record,
        Boon boon,
        Map<SkillKeyword, ThresholdEffect> resolvedEffects
) {}
