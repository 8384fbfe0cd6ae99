/*
 * Turns a fixed Analyst threshold level into a mastery bonus and three feature flags in the
 * constructor, and the getters expose them. applyTo does nothing; the bonus is read by the static
 * getActiveMasteryBonus, which re-resolves each of a player's vessels through the ability registry
 * and takes the first Analyst effect it finds. Toggling on adds a flat +10 chant-speed modifier
 * only when thought acceleration is unlocked, and toggling off removes that modifier by the same
 * fixed id.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * ToggleEffect for the Analyst keyword.
 *
 * Mastery bonus (fixed ladder by threshold value):
 *   Lv.1 -> +5
 *   Lv.3 -> +10
 *   Lv.5 -> +15
 *   Lv.8 -> +20
 *   Lv.11 -> +25
 *   Lv.15 -> +30
 *   Lv.20 -> +50
 *   other -> +5
 *
 * Thought Acceleration at Lv.3, 5, 8, 11, 15 and 20
 * (+10 CHANT_SPEED, applied in onToggleOn).
 *
 * Analysis menu at Lv.15 and 20; Godly Craftsman menu at Lv.20.
 */
public class AnalystEffect implements ToggleEffect {

    /**
     * Both toggle paths share this one id, so onToggleOn can tell the modifier is already present
     * and onToggleOff can find it to remove it.
     */
    private static final ResourceLocation THOUGHT_ACCEL_ID =
            ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "analyst_thought_accel");

    private final int         thresholdValue;
    private final SkillKeyword keyword;
    private final String       abilityId;

    // Fixed mastery bonus ladder (non-scaling)
    private final int masteryBonus;

    // Feature flags parsed from threshold value
    private final boolean hasThoughtAccel;     // Lv.3+
    private final boolean hasAnalysisMenu;     // Lv.15+
    private final boolean hasGodlyCraftsmanMenu; // Lv.20

    public AnalystEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword        = keyword;
        this.abilityId      = abilityId;

        // Mastery bonus ladder
        this.masteryBonus = switch (thresholdValue) {
            case 1  -> 5;
            case 3  -> 10;
            case 5  -> 15;
            case 8  -> 20;
            case 11 -> 25;
            case 15 -> 30;
            case 20 -> 50;
            default -> 5;
        };

        // Only the ladder's own levels unlock features
        this.hasThoughtAccel       = switch (thresholdValue) {
            // Also an exact match, so a threshold of 4 or 12 leaves thought acceleration off.
            case 3, 5, 8, 11, 15, 20 -> true;
            default -> false;
        };
        // Thresholds 16 to 19 leave both menus off.
        this.hasAnalysisMenu       = (thresholdValue == 15 || thresholdValue == 20);
        this.hasGodlyCraftsmanMenu = (thresholdValue == 20);
    }

    @Override public boolean isActive() { return false; }

    /**
     * No direct effect; the bonus is read through getMasteryBonus().
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
    }

    /**
     * Returns the Analyst mastery bonus for a player, checking all toggled
     * vessels and the main vessel. Returns 0 on the client or for non-players.
     */
    public static int getActiveMasteryBonus(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return 0;
        if (!(entity instanceof Player)) return 0;
        UUID playerUUID = entity.getUUID();
        // The toggled vessels keep their order and the main vessel goes last; if it is already
        // toggled, the set keeps a single entry, so it is checked once.
        Set<UltimateSkillRecord> vessels = new LinkedHashSet<>(
                UltimateGenesisSystem.getToggledVessels(playerUUID));
        UltimateSkillRecord mainVessel = UltimateGenesisSystem.getVessel(playerUUID);
        if (mainVessel != null) vessels.add(mainVessel);
        for (UltimateSkillRecord vessel : vessels) {
            AbilityRegistry registry = UltimateGenesisSystem.getAbilityRegistry();
            EvaluationResult eval = AbilityEvaluator.reResolve(vessel, registry);
            if (eval == null) continue;
            ThresholdEffect e = eval.resolvedEffects().get(SkillKeyword.ANALYST);
            // The first vessel in that order with an Analyst effect decides the result, even if a
            // later one has a higher level. For example, a toggled Lv.3 vessel (10) comes before a
            // main Lv.20 vessel (50), so the method returns 10.
            if (e instanceof AnalystEffect analystEffect) return analystEffect.masteryBonus;
        }
        return 0;
    }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder == null) return;
        if (!hasThoughtAccel) return;
        AttributeInstance ca = wielder.getAttribute(TensuraAttributes.CHANT_SPEED);
        // The hasModifier check keeps repeated toggle-ons from stacking or re-adding the same id,
        // so chant speed rises by 10 at most.
        if (ca != null && !ca.hasModifier(THOUGHT_ACCEL_ID)) {
            ca.addPermanentModifier(new AttributeModifier(THOUGHT_ACCEL_ID, 10.0,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        // Unlike onToggleOn, this does not check hasThoughtAccel. It removes the shared-id
        // modifier whatever this instance's level is, including one added by another Analyst
        // instance.
        if (wielder == null) return;
        AttributeInstance ca = wielder.getAttribute(TensuraAttributes.CHANT_SPEED);
        if (ca != null) {
            AttributeModifier existing = ca.getModifier(THOUGHT_ACCEL_ID);
            if (existing != null) ca.removeModifier(existing);
        }
    }

    public int getMasteryBonus()            { return masteryBonus;       }
    public boolean hasThoughtAccel()        { return hasThoughtAccel;     }
    public boolean hasAnalysisMenu()        { return hasAnalysisMenu;     }
    public boolean hasGodlyCraftsmanMenu()  { return hasGodlyCraftsmanMenu; }

    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue()          { return thresholdValue; }
    @Override public String getAbilityId()            { return abilityId; }
}
