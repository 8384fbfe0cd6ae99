/*
 * Holds a storage page count for a threshold value and does nothing when applied to a target.
 * PENDING_KILLS is a static concurrent map from one UUID to another, shared by every instance of
 * the class.
 */
package jj.ultiamte.com.skill.genesis.effects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Spatial storage effect. Carries the number of storage pages for its tier:
 * 1, 3, 5, 8, 10, 15, 20 (unknown values fall back to 1).
 */
public class SpatialStorageEffect implements ThresholdEffect {

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;
    /**
     * Fixed in the constructor from the threshold value and never changed afterwards, so value 4
     * still yields 1 page.
     */
    private final int pages;

    /** Pending kill targets, keyed by UUID. */
    public static final Map<UUID, UUID> PENDING_KILLS = new ConcurrentHashMap<>();

    public SpatialStorageEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
        this.pages = switch (thresholdValue) {
            case 1 -> 1;
            case 3 -> 3;
            case 5 -> 5;
            case 8 -> 8;
            case 10 -> 10;
            case 15 -> 15;
            case 20 -> 20;
            default -> 1;
        };
    }

    public int getPages() { return pages; }

    /**
     * Returns false unconditionally, and applyTo is empty, so this effect carries only its page
     * count and the shared map.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No immediate effect on apply.
    }

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }
}
