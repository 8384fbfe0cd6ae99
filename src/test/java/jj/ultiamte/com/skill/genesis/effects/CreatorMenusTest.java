/*
 * Plays the Creator vessel's modes through the harness. Mode 0 creates a unique skill from a menu
 * or, at capacity, opens a removal menu that saves the removed skill's mastery in the vessel tag.
 * Mode 1 lists full creations, gated by Skill Copy, maximum magicule and not already knowing the
 * skill. Mode 2 fills the created-vessel slot from a known skill. createAndRemove builds the
 * common starting state for three of the tests.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.util.EnergyHelper;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/** The Creator vessel's menu buttons and the Reset Scroll. */
class CreatorMenusTest extends GameTestBase {

    private static final String SEV = "tensura:absolute_severance"; // first creatable unique skill

    /**
     * mode selects which Creator mode is pressed: 0 creation or removal, 1 full creation, 2
     * ultimate creation.
     */
    private static void press(ServerPlayer p, int mode) {
        game.press(p.getScoreboardName(), vessel(p).getSkillId().toString(), mode);
    }

    private static boolean click(ServerPlayer p, int button) {
        return game.click(p.getScoreboardName(), button);
    }

    private static Optional<ManasSkillInstance> skill(ServerPlayer p, String id) {
        return SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(id));
    }

    /**
     * Masteries kept by removal, keyed by full skill id, so a later creation can restore them.
     */
    private static CompoundTag saved(ServerPlayer p) {
        return vessel(p).getOrCreateTag().getCompound("saved_masteries");
    }

    private static String lastMessage(ServerPlayer p) {
        return p.messages.get(p.messages.size() - 1);
    }

    /** A Creator vessel creates Absolute Severance (mode 0, button 0), then, at capacity, removes it at that mastery. */
    private static ServerPlayer createAndRemove(String name, double mastery) {
        ServerPlayer p = genesis(name, "tensura:creator");
        press(p, 0);
        assertTrue(click(p, 0));
        // A successful creation click closes the menu.
        assertNull(p.containerMenu);
        ManasSkillInstance made = skill(p, SEV).orElseThrow();
        assertTrue(made.getOrCreateTag().getBoolean("creator_skill"));
        assertEquals(16.0, vessel(p).getMastery()); // creating mastery: +1, Analyst T5 +15
        // Creation puts mode 0 on a cooldown of 24000.
        assertEquals(24000, vessel(p).getCoolDown(0));
        vessel(p).setCoolDown(0, 0); // the creation cooldown is over
        made.setMastery(mastery);
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), SkillKeyword.SKILL_COPY, -6); // capacity 1: full
        press(p, 0);
        assertInstanceOf(CreatorRemovalMenu.class, p.containerMenu);
        // Removal deletes the skill, saves its mastery and reopens the creation menu.
        assertTrue(click(p, 0));
        assertTrue(skill(p, SEV).isEmpty());
        assertEquals(mastery, saved(p).getDouble(SEV));
        assertInstanceOf(CreatorCreationMenu.class, p.containerMenu);
        return p;
    }

    @Test
    void removeThenCreateRestoresMastery() {
        ServerPlayer p = createAndRemove("Maker", 70);
        press(p, 1); // not mastered: nothing to fully create
        assertTrue(assertInstanceOf(FullCreationsMenu.class, p.containerMenu).getSkills().isEmpty());
        // Re-creating the removed skill restores its saved 70 and clears the saved entry.
        press(p, 0);
        assertTrue(click(p, 0));
        assertEquals(70.0, skill(p, SEV).orElseThrow().getMastery());
        assertFalse(saved(p).contains(SEV));
    }

    /**
     * The gates are checked in order: Skill Copy first, then maximum magicule, then a skill
     * already known. A failed click pays nothing. Skill Copy goes from 2 to 6 by +4, and success
     * then costs 4 Skill Copy (6 to 2) and 3,000,000 maximum magicule (3,500,000 to 500,000).
     */
    @Test
    void fullCreationGateAndCosts() {
        ServerPlayer p = createAndRemove("Full", 100);
        press(p, 1);
        assertInstanceOf(FullCreationsMenu.class, p.containerMenu);
        assertFalse(click(p, 0));
        assertTrue(lastMessage(p).contains("Insufficient Skill Copy"));
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), SkillKeyword.SKILL_COPY, 4); // 6
        assertFalse(click(p, 0));
        assertTrue(lastMessage(p).contains("Insufficient maximum magicule"));
        EnergyHelper.setMaxMagicule(p, 3_500_000);
        game.learn("Full", SEV); // known already: learning fails, nothing is paid
        assertFalse(click(p, 0));
        assertEquals(3_500_000.0, EnergyHelper.getMaxMagicule(p));
        assertEquals(6, UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile().get(SkillKeyword.SKILL_COPY));
        // Forgetting the skill clears the last gate, so the next click succeeds.
        SkillAPI.getSkillsFrom(p).forgetSkill(ResourceLocation.parse(SEV));
        assertTrue(click(p, 0));
        assertTrue(lastMessage(p).contains("Full Creation complete!"));
        assertEquals(500_000.0, EnergyHelper.getMaxMagicule(p));
        assertEquals(2, UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile().get(SkillKeyword.SKILL_COPY));
        // A full creation gives the skill mastery 100 and drops any saved mastery for it.
        assertEquals(100.0, skill(p, SEV).orElseThrow().getMastery());
        assertFalse(saved(p).contains(SEV));
        assertNull(p.containerMenu);
    }

    @Test
    void ultimateCreationFillsCreatedSlot() {
        ServerPlayer p = genesis("Ult", "tensura:creator");
        game.learn("Ult", "tensura:cook");
        press(p, 2);
        UltimateCreationMenu menu = assertInstanceOf(UltimateCreationMenu.class, p.containerMenu);
        // The button number is the skill's index in the menu's list.
        int cook = menu.getSkills().indexOf(SkillAPI.getSkillRegistry().get(ResourceLocation.parse("tensura:cook")));
        assertTrue(click(p, cook));
        assertTrue(lastMessage(p).contains("Created vessel keywords"));
        CompoundTag tag = skill(p, ultimateultimateaddon.CREATED_VESSEL_SLOT.getId().toString()).orElseThrow().getOrCreateTag();
        assertEquals("cook", tag.getString("origin_name"));
        // The created vessel's record is stored as NBT under vessel_record and read back through
        // the handler.
        Map<SkillKeyword, Integer> profile = GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record")).keywordProfile();
        assertEquals(6, profile.get(SkillKeyword.DEBUFF));
        assertEquals(6, profile.get(SkillKeyword.ANALYST));
        assertFalse(profile.containsKey(SkillKeyword.SKILL_COPY) || profile.containsKey(SkillKeyword.CREATOR_ULTIMATE));
        // Ultimate creation starts a 24000 cooldown on mode 2.
        assertEquals(24000, vessel(p).getCoolDown(2));
    }

    @Test
    void resetScrollClearsSavedMasteries() {
        ServerPlayer p = createAndRemove("Reset", 70);
        // Starts from a removal, so saved_masteries exists before the scroll clears it.
        ResetScrollItem.resetEverything(p);
        assertFalse(vessel(p).getOrCreateTag().contains("saved_masteries"));
    }
}
