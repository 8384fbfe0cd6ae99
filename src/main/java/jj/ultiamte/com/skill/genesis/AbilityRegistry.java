package jj.ultiamte.com.skill.genesis;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Central in-memory registry for Boons and Threshold effects,
 * keyed by Origin name and SkillKeyword + value respectively.
 *
 * <p>This registry is the central data structure that the
 * {@link AbilityEvaluator} consults. Boons are registered with
 * an Origin name. Threshold effects are registered with a keyword
 * and numeric threshold value.</p>
 */
public final class AbilityRegistry {

    /** Composite key for threshold effect lookup. */
    public record ThresholdKey(SkillKeyword keyword, int value) {
    }

    /**
     * ConcurrentHashMap rejects null keys and values. A null origin name or null boon throws
     * NullPointerException, including in getBoon and hasBoon.
     */
    private final Map<String, Boon> boons = new ConcurrentHashMap<>();
    private final Map<ThresholdKey, ThresholdEffect> thresholds =
            new ConcurrentHashMap<>();

    // ── Boon Registration ──────────────────────────────────────────

    public void registerBoon(String originName, Boon boon) {
        // Registering the same origin again replaces the earlier boon.
        boons.put(originName, boon);
    }

    public Boon getBoon(String originName) {
        return boons.get(originName);
    }

    public boolean hasBoon(String originName) {
        return boons.containsKey(originName);
    }

    // ── Threshold Effect Registration ──────────────────────────────

    public void registerThreshold(SkillKeyword keyword, int value,
                                   ThresholdEffect effect) {
        // Keys compare by keyword and value, so re-registering the same pair replaces the earlier
        // effect.
        thresholds.put(new ThresholdKey(keyword, value), effect);
    }

    public ThresholdEffect getThreshold(SkillKeyword keyword, int value) {
        return thresholds.get(new ThresholdKey(keyword, value));
    }

    public Map<ThresholdKey, ThresholdEffect> getAllThresholds() {
        // Read-only live view. Later registrations show through, and iteration order is not
        // defined.
        return Collections.unmodifiableMap(thresholds);
    }

    // ── Helpers ────────────────────────────────────────────────────

    /**
     * Returns the number of threshold effects that provide active abilities.
     */
    public int getActiveModeCount() {
        return (int) thresholds.values().stream()
                .filter(ThresholdEffect::isActive)
                .count();
    }

    /**
     * Returns all threshold effects for the given keyword.
     */
    public List<ThresholdEffect> getThresholdsByKeyword(SkillKeyword keyword) {
        return thresholds.entrySet().stream()
                .filter(e -> e.getKey().keyword() == keyword)
                .map(Map.Entry::getValue)
                .toList();
    }

    /**
     * Returns all registered boons.
     */
    public Map<String, Boon> getAllBoons() {
        return Collections.unmodifiableMap(boons);
    }

    /**
     * Clears all boons and thresholds.
     */
    public void clear() {
        // The two maps are cleared separately, so a concurrent reader may see boons gone while
        // thresholds remain.
        boons.clear();
        thresholds.clear();
    }
}
