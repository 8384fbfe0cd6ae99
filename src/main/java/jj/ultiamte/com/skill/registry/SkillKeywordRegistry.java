package jj.ultiamte.com.skill.registry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immutable registry that indexes skill keyword data from the skill
 * keyword JSON config.
 *
 * <p>Data structure: {@code Map<String skillId, Map<SkillKeyword, Integer>>}
 * where {@code SkillKeyword} is the canonical enum and the integer
 * is the keyword value.</p>
 *
 * <h3>JSON schema assumed</h3>
 * <pre>
 * {
 *   "SkillID_Core": { "KeywordDisplayName": integer, ... },
 *   "SkillID_Active": { ... }
 * }
 * </pre>
 *
 * <h3>Error handling</h3>
 * <ul>
 *   <li>File not found → empty registry (no exception)</li>
 *   <li>Malformed JSON → error log, empty registry</li>
 *   <li>Unknown keywords → skipped with warning</li>
 *   <li>Out-of-range values → clamped to 1–15 with warning</li>
 *   <li>Non-numeric values → skipped with warning</li>
 *   <li>Duplicate skill IDs → first entry wins, warning</li>
 * </ul>
 */
public class SkillKeywordRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(SkillKeywordRegistry.class);

    /** Minimum valid keyword value in the JSON schema */
    private static final int MIN_VALUE = 1;

    /** Maximum valid keyword value in the JSON schema */
    private static final int MAX_VALUE = 15;

    // ===================== Internal storage =====================

    /**
     * skillId → immutable map of (keyword → value).
     * Outer map: LinkedHashMap for insertion-order determinism.
     * Inner maps: unmodifiable views of LinkedHashMaps.
     */
    private final Map<String, Map<SkillKeyword, Integer>> profiles;

    /**
     * Takes the map as given without copying it. Both factories pass an already unmodifiable map.
     */
    private SkillKeywordRegistry(Map<String, Map<SkillKeyword, Integer>> profiles) {
        this.profiles = profiles;
    }

    // ===================== Factory =====================

    /** Returns an empty registry for graceful fallback */
    public static SkillKeywordRegistry empty() {
        return new SkillKeywordRegistry(Map.of());
    }

    /**
     * Loads a registry from a JSON file on disk.
     *
     * @param jsonFile path to the skill keyword JSON file
     * @return a fully-initialized registry (empty on any I/O or parse error)
     */
    public static SkillKeywordRegistry load(Path jsonFile) {
        if (!Files.exists(jsonFile)) {
            LOGGER.warn("Skill keyword config not found at {}. Using empty registry.", jsonFile);
            return empty();
        }

        try (InputStream in = Files.newInputStream(jsonFile)) {
            return load(in);
        } catch (IOException e) {
            LOGGER.error("Failed to read skill keyword config at {}: {}. Using empty registry.",
                    jsonFile, e.getMessage());
            return empty();
        }
    }

    /**
     * Loads a registry from an {@link InputStream} containing raw JSON.
     *
     * @param jsonData input stream of the JSON content
     * @return a fully-initialized registry
     */
    public static SkillKeywordRegistry load(InputStream jsonData) {
        Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
        List<Map.Entry<String, Map<String, Object>>> raw = new ArrayList<>();

        // Entry by entry, so that a duplicate skill ID reaches the check below instead of failing the parse
        try (JsonReader reader = new JsonReader(new InputStreamReader(jsonData))) {
            reader.beginObject();
            while (reader.hasNext()) {
                // Gson reads every JSON number in the map as a Double. A skill value that is
                // neither an object nor null, or an object that repeats a keyword, throws here and
                // empties the whole registry.
                raw.add(new AbstractMap.SimpleEntry<>(reader.nextName(), new Gson().fromJson(reader, mapType)));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to parse skill keyword config: {}. Using empty registry.", e.getMessage());
            return empty();
        }

        // Only a literal {} reaches this branch. An empty file or a non-object top level already
        // failed in the parse above.
        if (raw.isEmpty()) {
            LOGGER.warn("Skill keyword config is empty or null. Using empty registry.");
            return empty();
        }

        // Build the profiles map
        Map<String, Map<SkillKeyword, Integer>> result = new LinkedHashMap<>();
        Set<String> seenIds = new HashSet<>();

        for (var entry : raw) {
            String skillId = entry.getKey();

            // Duplicate key check
            if (!seenIds.add(skillId)) {
                LOGGER.warn("Duplicate skill ID '{}' in config — entry rejected. Already loaded.", skillId);
                continue;
            }

            Map<String, Object> kwRaw = entry.getValue();
            if (kwRaw == null) {
                LOGGER.warn("Skill '{}' has null value — skipped.", skillId);
                continue;
            }

            Map<SkillKeyword, Integer> keywordValues = new LinkedHashMap<>();

            for (var kwEntry : kwRaw.entrySet()) {
                String kwName = kwEntry.getKey();

                // Resolve display name to enum
                SkillKeyword keyword;
                try {
                    keyword = SkillKeyword.byDisplayName(kwName);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Unknown keyword '{}' in skill '{}' — entry skipped.",
                            kwName, skillId);
                    continue;
                }

                // Validate and extract numeric value
                if (kwEntry.getValue() instanceof Number n) {
                    // intValue truncates the Double. For example, 2.7 becomes 2, and 0.4 becomes 0
                    // and is then clamped to 1. Values beyond int range saturate and then clamp to
                    // 15.
                    int value = n.intValue();

                    // After this step every stored value is in 1–15, which leaves 0 free to mean
                    // "absent" in the queries below.
                    if (value < MIN_VALUE || value > MAX_VALUE) {
                        int clamped = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
                        LOGGER.warn("Value {} for keyword '{}' in skill '{}' is outside {}-{} range — clamped to {}.",
                                value, kwName, skillId, MIN_VALUE, MAX_VALUE, clamped);
                        value = clamped;
                    }

                    keywordValues.put(keyword, value);
                } else {
                    LOGGER.warn("Non-numeric value for keyword '{}' in skill '{}' — entry skipped.",
                            kwName, skillId);
                }
            }

            // Store as unmodifiable map (even if empty — enables hasProfile() for all known skills)
            result.put(skillId, Collections.unmodifiableMap(keywordValues));
        }

        return new SkillKeywordRegistry(Collections.unmodifiableMap(result));
    }

    // ===================== Query API =====================

    /**
     * Returns the keyword value for a given skill and keyword.
     *
     * @param skillId the skill identifier (e.g. "HighSpeedTelepathy_AC_Core")
     * @param keyword the keyword enum constant
     * @return the integer value (1–15), or 0 if not present
     */
    public int getKeywordValue(String skillId, SkillKeyword keyword) {
        Map<SkillKeyword, Integer> profile = profiles.get(skillId);
        if (profile == null) return 0;
        return profile.getOrDefault(keyword, 0);
    }

    /**
     * Returns all keywords defined for a given skill.
     * Returns an empty unmodifiable map if the skill has no keywords
     * or does not exist in the registry.
     *
     * @param skillId the skill identifier
     * @return unmodifiable map of keyword → value
     */
    public Map<SkillKeyword, Integer> getKeywordProfile(String skillId) {
        Map<SkillKeyword, Integer> profile = profiles.get(skillId);
        if (profile == null) return Map.of();
        return profile;
    }

    /**
     * Checks whether a skill possesses a given keyword at or above the
     * specified minimum value.
     *
     * @param skillId  the skill identifier
     * @param keyword  the keyword enum constant
     * @param minValue the minimum required value
     * @return true if the skill's keyword value for this keyword ≥ minValue
     */
    public boolean hasKeyword(String skillId, SkillKeyword keyword, int minValue) {
        int value = getKeywordValue(skillId, keyword);
        // Missing keywords and unknown skills both read as 0, so a minValue of 0 or less returns
        // true for every ID, known or not.
        return value >= minValue;
    }

    /**
     * Checks whether a skill exists in the registry.
     *
     * @param skillId the skill identifier
     * @return true if the skill has a profile (even if empty)
     */
    public boolean hasProfile(String skillId) {
        return profiles.containsKey(skillId);
    }

    /**
     * Returns all skill IDs that have at least the given keyword at or
     * above the specified minimum value.
     *
     * @param keyword  the keyword enum constant
     * @param minValue the minimum required value
     * @return unmodifiable list of matching skill IDs
     */
    public List<String> getSkillsWithKeyword(SkillKeyword keyword, int minValue) {
        // Results follow the order of the config file. With a minValue of 0 or less, every skill
        // in the registry matches, including those with empty profiles.
        return profiles.entrySet().stream()
                .filter(e -> e.getValue().getOrDefault(keyword, 0) >= minValue)
                .map(Map.Entry::getKey)
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns all known skill IDs in the registry.
     *
     * @return unmodifiable set of skill ID strings
     */
    public Set<String> getKnownSkillIds() {
        // This is a read-only view of the outer map, in config file order.
        return profiles.keySet();
    }
}
