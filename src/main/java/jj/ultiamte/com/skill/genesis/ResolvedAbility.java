package jj.ultiamte.com.skill.genesis;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * A single ability entry in an {@link UltimateSkillRecord}, tagged with its
 * source keyword and threshold level.
 *
 * @param abilityId       unique ability identifier
 * @param sourceKeyword  the keyword that triggered this ability's catalog entry
 * @param thresholdPassed the threshold level that was reached
 * @param boonOrigin      the boon name for this ability's origin
 *                        (empty string for base abilities)
 */
public record ResolvedAbility(
        String abilityId,
        SkillKeyword sourceKeyword,
        int thresholdPassed,
        String boonOrigin
) {
}
