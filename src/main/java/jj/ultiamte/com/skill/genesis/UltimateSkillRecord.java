package jj.ultiamte.com.skill.genesis;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Unified record of all abilities received across all genesis events.
 * <p>
 * Immutable — a new record must be created to change its contents.
 *
 * @param id              unique identifier; a random one is generated if {@code null}
 * @param originName      the selected origin name, or empty
 *                        for base-only records (no origin selected yet)
 * @param originDisplayName the origin display name, or empty
 *                        for base-only records (no origin selected yet)
 * @param originDescription the origin description for
 *                        tooltip display, or empty for base-only records
 * @param keywordProfile  aggregated keyword scores (unmodifiable copy)
 * @param abilities       all abilities received, in order of acquisition
 */
public record UltimateSkillRecord(
        UUID id,
        String originName,
        String originDisplayName,
        String originDescription,
        Map<SkillKeyword, Integer> keywordProfile,
        List<ResolvedAbility> abilities
) {

    /**
     * Compact constructor — enforces immutability.
     * <p>
     * {@code keywordProfile} is made an unmodifiable (but shareable) copy
     * and {@code abilities} is copied so the record's state cannot be
     * mutated after construction.
     */
    public UltimateSkillRecord {
        // Each null id gets a different random UUID, so two records built from the same null input
        // never share an id. Serializers never see a null id.
        id = id != null ? id : UUID.randomUUID();
        // Null strings become "", so the isEmpty checks in the NBT code never hit null.
        originName = originName != null ? originName : "";
        originDisplayName = originDisplayName != null ? originDisplayName : "";
        originDescription = originDescription != null ? originDescription : "";
        // Map.copyOf throws on null keys or values and has unspecified iteration order, so a
        // caller's LinkedHashMap order is not kept.
        keywordProfile = keywordProfile != null
                ? Collections.unmodifiableMap(Map.copyOf(keywordProfile))
                : Map.of();
        // List.copyOf throws on null elements and keeps the caller's order; later changes to the
        // caller's list are not seen.
        abilities = abilities != null
                ? List.copyOf(abilities)
                : List.of();
    }

    /**
     * Convenience factory for creating a fresh record from initial genesis.
     *
     * @param originName        the origin name (empty for base-only)
     * @param originDisplayName the origin display name (empty for base-only)
     * @param originDescription the origin description for tooltip display (empty for base-only)
     * @param keywordProfile    the aggregated keyword scores (may be null, default empty)
     * @return a new record with a random UUID and an empty ability list
     */
    public static UltimateSkillRecord create(
            String originName,
            String originDisplayName,
            String originDescription,
            Map<SkillKeyword, Integer> keywordProfile) {
        // Always starts with no abilities and a fresh random id.
        return new UltimateSkillRecord(
                UUID.randomUUID(),
                originName,
                originDisplayName,
                originDescription,
                keywordProfile,
                List.of()
        );
    }
}
