package jj.ultiamte.com.skill.registry;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Canonical enum of all keywords used in the skill keyword JSON schema.
 *
 * <p>The registry layer works exclusively with these enum constants.</p>
 *
 * <p>Display names match the keyword keys in the skill keyword config.</p>
 */
public enum SkillKeyword {

    // ===================== OTHER =====================
    ENHANCEMENT("Enhancement", KeywordGroup.OTHER),
    /**
     * Display names are the config keys verbatim, including spaces, slashes, hyphens and
     * parentheses. Renaming one makes existing config entries under the old name unknown to the
     * registry, which then skips them.
     */
    MENTAL_CONTROL("Mental Control", KeywordGroup.OTHER),
    SPATIAL_TELEPORTATION("Spatial (Teleportation)", KeywordGroup.OTHER),
    SPATIAL_STORAGE_AREA("Spatial Storage/Area", KeywordGroup.OTHER),
    DEFENCE_BARRIER("Defence Barrier", KeywordGroup.OTHER),
    SEVERANCE("Severance", KeywordGroup.OTHER),
    SPATIAL_SEVERANCE_BLOCKAGE("Spatial/Severance Blockage", KeywordGroup.OTHER),
    SKILL_THIEF("Skill Thief", KeywordGroup.OTHER),
    SKILL_COPY("Skill Copy", KeywordGroup.OTHER),
    ENERGY_REGEN("Energy Regen", KeywordGroup.OTHER),
    ENERGY_THEFT("Energy Theft", KeywordGroup.OTHER),
    ENERGY_GAIN("Energy Gain", KeywordGroup.OTHER),
    ANTI_SKILL("Anti-Skill", KeywordGroup.OTHER),
    EP_STEAL("EP Steal", KeywordGroup.OTHER),
    EP_GAIN("EP Gain", KeywordGroup.OTHER),
    INSTA_KILL("Insta-Kill", KeywordGroup.OTHER),
    HEALING("Healing", KeywordGroup.OTHER),
    LUCK_DODGE_CRIT("Luck/Dodge-Crit", KeywordGroup.OTHER),
    REVIVAL("Revival", KeywordGroup.OTHER),
    TEMPORAL("Temporal", KeywordGroup.OTHER),
    SOUL_DAMAGE("Soul Damage", KeywordGroup.OTHER),
    INVISIBILITY("Invisibility", KeywordGroup.OTHER),
    BLAST("Blast", KeywordGroup.OTHER),
    DEBUFF("Debuff", KeywordGroup.OTHER),
    RECOIL("Recoil", KeywordGroup.OTHER),
    DAMAGE_ABSORPTION("Damage Absorption", KeywordGroup.OTHER),
    GRAVITY("Gravity", KeywordGroup.OTHER),
    PERCEPTION("Perception", KeywordGroup.OTHER),
    ANALYST("Analyst", KeywordGroup.OTHER),
    IGNORE("Ignore", KeywordGroup.OTHER),
    ENCHANTMENT("Enchantment", KeywordGroup.OTHER),
    CREATOR_ULTIMATE("Creator Ultimate", KeywordGroup.OTHER),

    /**
     * The config uses the display name, not the constant name, so these two appear as
     * "Synthesis/Separation" and "Fused Genesis" in the config.
     */
    DEGENERATE_SYNTHESIS("Synthesis/Separation", KeywordGroup.OTHER),
    DEGENERATE_FUSED_GENESIS("Fused Genesis", KeywordGroup.OTHER);

    // ===================== Metadata =====================

    /** Functional groups of keywords */
    public enum KeywordGroup {
        TOGGLE,
        ULTIMATE_EFFECT,
        ACTIVE_ABILITY,
        OTHER
    }

    private final String displayName;
    private final KeywordGroup group;

    SkillKeyword(String displayName, KeywordGroup group) {
        this.displayName = displayName;
        this.group = group;
    }

    /** The human-readable key as it appears in the skill keyword config */
    public String getDisplayName() {
        return displayName;
    }

    /** The functional group this keyword belongs to */
    public KeywordGroup getGroup() {
        return group;
    }

    // ===================== Lookup =====================

    private static final Map<String, SkillKeyword> BY_DISPLAY_NAME;

    static {
        // Collectors.toMap rejects duplicate keys, so two constants sharing a display name make
        // class initialization fail. Display names must stay unique.
        BY_DISPLAY_NAME = Collections.unmodifiableMap(
                Arrays.stream(values())
                        .collect(Collectors.toMap(SkillKeyword::getDisplayName, Function.identity()))
        );
    }

    /**
     * Resolves a display name string (as it appears in the skill keyword config)
     * to the corresponding enum constant.
     *
     * @throws IllegalArgumentException if no matching keyword exists
     */
    public static SkillKeyword byDisplayName(String name) {
        // Matching is exact and case-sensitive, so "healing" or "Healing " does not resolve. A
        // null name also misses and throws.
        SkillKeyword kw = BY_DISPLAY_NAME.get(name);
        if (kw == null) {
            throw new IllegalArgumentException("Unknown keyword: '" + name + "'");
        }
        return kw;
    }

}
