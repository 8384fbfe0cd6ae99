/*
 * Runs genesis on fresh players who know given skills, then checks the chosen candidate, the
 * absorbed skills and the resulting record. Evaluation turns a keyword profile into abilities at
 * the highest threshold each keyword passes, with and without an origin boon. Keyword upgrades
 * must survive a leave and rejoin, as read back through the keywords command. Scheduled severance
 * must deal one slash per tick and stop once its target is gone.
 */
package jj.ultiamte.com.skill.genesis;

import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static jj.ultiamte.com.skill.registry.SkillKeyword.*;
import static org.junit.jupiter.api.Assertions.*;

class UltimateGenesisSystemTest extends GameTestBase {

    /**
     * Joins a new player, teaches each listed skill, then runs genesis for the True Hero event
     * with the addon's keyword registry.
     */
    static UltimateGenesisSystem.GenesisResult run(String name, String... skills) {
        ServerPlayer p = game.join(name);
        for (String s : skills) game.learn(name, s);
        return UltimateGenesisSystem.runForAndComplete(p, EventType.TRUE_HERO, ultimateultimateaddon.SKILL_KEYWORD_REGISTRY);
    }

    /**
     * Maps each ability's keyword to its passed threshold; if a keyword has several abilities, the
     * last one put wins.
     */
    static Map<SkillKeyword, Integer> tiers(UltimateSkillRecord r) {
        Map<SkillKeyword, Integer> m = new HashMap<>();
        r.abilities().forEach(a -> m.put(a.sourceKeyword(), a.thresholdPassed()));
        return m;
    }

    @Test
    void candidateChoiceAndAbsorption() {
        // In this tie between cook and creator, cook is chosen and creator absorbed.
        var tie = run("CandTie", "cook", "creator");
        assertEquals("tensura:cook", tie.selectedSkillId());
        assertEquals(List.of("tensura:creator"), tie.absorbedSkillIds());

        // Reaper is chosen; cook and great_sage are absorbed, but thought_acceleration is not
        // among the absorbed ids.
        var best = run("CandBest", "cook", "thought_acceleration", "reaper", "great_sage");
        assertEquals("tensura:reaper", best.selectedSkillId());
        assertEquals(List.of("tensura:cook", "tensura:great_sage"), best.absorbedSkillIds());
        UltimateSkillRecord r = best.record();
        assertEquals("reaper", r.originName());
        assertEquals("Hel, Lord of Death", r.originDisplayName());
        assertEquals(Map.of(LUCK_DODGE_CRIT, 8, DEBUFF, 11, ENHANCEMENT, 5, INSTA_KILL, 13, SOUL_DAMAGE, 8, EP_STEAL, 6,
                SKILL_THIEF, 4, ANALYST, 15, PERCEPTION, 8, MENTAL_CONTROL, 3), r.keywordProfile());
        assertEquals(r, UltimateGenesisSystem.getVessel(game.player("CandBest").getUUID()));
        // A second run for a player who already has a vessel returns null.
        assertNull(UltimateGenesisSystem.runForAndComplete(game.player("CandBest"), EventType.TRUE_HERO,
                ultimateultimateaddon.SKILL_KEYWORD_REGISTRY));
    }

    @Test
    void evaluationTakesHighestPassedThresholdAndBoonProfile() {
        AbilityRegistry reg = UltimateGenesisSystem.getAbilityRegistry();
        // Without a boon, Severance 12 passes tier 9, Healing 2 passes 1 and Soul Damage 20 passes
        // 20. Damage Absorption 9 and Enhancement 0 yield no ability.
        Map<SkillKeyword, Integer> profile = Map.of(SEVERANCE, 12, HEALING, 2, SOUL_DAMAGE, 20, DAMAGE_ABSORPTION, 9, ENHANCEMENT, 0);
        EvaluationResult plain = AbilityEvaluator.evaluate(UltimateSkillRecord.create("great_sage", "", "", profile), reg);
        assertNull(plain.boon());
        assertEquals(Map.of(SEVERANCE, 9, HEALING, 1, SOUL_DAMAGE, 20), tiers(plain.record()));
        assertTrue(plain.record().abilities().stream().allMatch(a -> a.boonOrigin().isEmpty()));
        assertTrue(plain.record().abilities().stream().anyMatch(a -> a.abilityId().equals("severance_t9")));
        // Resolving the stored record again gives the same effects as the first evaluation.
        assertEquals(plain.resolvedEffects(), AbilityEvaluator.reResolve(plain.record(), reg).resolvedEffects());

        // The creator boon tags every ability with its origin and adds Creator Ultimate at tier 1,
        // while the profile stays as given.
        EvaluationResult creator = AbilityEvaluator.evaluate(UltimateSkillRecord.create("creator", "", "", profile), reg);
        assertSame(reg.getBoon("creator"), creator.boon());
        assertEquals(1, tiers(creator.record()).get(CREATOR_ULTIMATE));
        assertTrue(creator.record().abilities().stream().allMatch(a -> a.boonOrigin().equals("creator")));
        assertEquals(profile, creator.record().keywordProfile());

        // Degenerate's boon gives two abilities even from an empty profile.
        EvaluationResult degenerate = AbilityEvaluator.evaluate(UltimateSkillRecord.create("degenerate", "", "", Map.of()), reg);
        assertEquals(Map.of(DEGENERATE_SYNTHESIS, 1, DEGENERATE_FUSED_GENESIS, 1), tiers(degenerate.record()));
        assertTrue(degenerate.record().keywordProfile().isEmpty());
    }

    @Test
    void keywordUpgradeSurvivesRejoin() {
        ServerPlayer p = genesis("Upgrade", "gluttony");
        // EP Gain reads 8 after +3, so it started at 5. Skill Thief -20 removes it from the
        // listing, and Gravity 2 adds a new keyword that lists at tier 1.
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), EP_GAIN, 3);
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), SKILL_THIEF, -20);
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), GRAVITY, 2);
        // Leaving and rejoining shows the upgrades persist beyond the live session.
        game.leave("Upgrade");
        game.join("Upgrade");
        String out = game.command("ultimate keywords Upgrade");
        assertTrue(out.contains("  EP Gain: 8\n") && out.contains("  Gravity: 2\n"), out);
        assertTrue(out.contains("EP Gain @ tier 8") && out.contains("Gravity @ tier 1"), out);
        assertFalse(out.contains("  Skill Thief:") || out.contains("Skill Thief @"), out);
        assertEquals(8, UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile().get(EP_GAIN));
    }

    @Test
    void severanceSlashesOncePerTickAndStopsWhenTargetGone() {
        ServerPlayer p = game.join("Slasher");
        LivingEntity a = game.spawn("sevA"), b = game.spawn("sevB");
        // Schedules 3 slashes of 2 on b: one per tick takes 20 health to 18 after a tick, and only
        // two more land in the next five ticks, giving 14.
        UltimateGenesisSystem.scheduleSeverance(p.getUUID(), b.getUUID(), 2f, 3);
        game.tick(1);
        assertEquals(18f, b.getHealth());
        game.tick(5);
        assertEquals(14f, b.getHealth());

        // Ten slashes are queued on a, which is discarded after one tick.
        UltimateGenesisSystem.scheduleSeverance(p.getUUID(), a.getUUID(), 2f, 10);
        game.tick(1);
        a.discard();
        game.tick(1);
        CompoundTag t = new CompoundTag();
        // b takes on a's saved data, and its health stays level for three ticks, so the slashes
        // left for a are not applied to b.
        a.saveHostData(t);
        b.loadHostData(t);
        float before = b.getHealth();
        game.tick(3);
        assertEquals(before, b.getHealth());
    }
}
