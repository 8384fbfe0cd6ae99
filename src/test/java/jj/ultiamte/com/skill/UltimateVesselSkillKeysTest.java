/*
 * Grants genesis vessels on single tensura origin skills and drives them through the shared game
 * harness by key press, hold, scroll, toggle and menu click, asserting what each origin's key
 * does. The checks cover display text, perception toggling, kills, devouring and the mist, Creator
 * menus and the map screen, target boons and a keyword mode. Every wielder is made by genesis and
 * then moved further along x, so wielders stand apart. The static traveler and lane counter are
 * shared by all test methods. The map-screen and display-name checks depend on the traveler being
 * the local player.
 */
package jj.ultiamte.com.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.entity.magic.beam.GluttonyMistProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.client.TravelerMapScreen;
import jj.ultiamte.com.registry.ModMobEffects;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.CreatorCreationMenu;
import jj.ultiamte.com.skill.genesis.effects.CreatorRemovalMenu;
import jj.ultiamte.com.skill.genesis.effects.GenesisSeveranceProjectile;
import jj.ultiamte.com.skill.genesis.effects.InfinityPrisonBoon;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The host's skill keys and toggle on vessels that genesis granted. */
class UltimateVesselSkillKeysTest extends GameTestBase {

    /**
     * Created once before any test; the name and map-screen checks read it on the client side, so
     * it must be the first player to join.
     */
    private static ServerPlayer traveler;
    /**
     * Shared x coordinate of the latest wielder: each wielder call adds 100 first, so wielders
     * stand at x = 100, 200, 300 and so on.
     */
    private static double lane;

    /**
     * Runs before any test method, so the traveler joins before every wielder the tests create.
     */
    @BeforeAll
    static void localPlayer() {
        traveler = wielder("Wanderer", "traveler"); // first to join: the local (client) player
    }

    /** Genesis on one origin skill; the wielder gets a lane of its own, far from the others. */
    private static ServerPlayer wielder(String name, String origin) {
        // Origins are passed without a namespace, so "observer" becomes "tensura:observer" before
        // genesis runs.
        ServerPlayer p = genesis(name, "tensura:" + origin);
        // The compound assignment both advances the shared counter and yields the new x; y 64 and
        // z 0.5 stay fixed.
        p.setPos(lane += 100, 64.0, 0.5);
        return p;
    }

    /**
     * The vessel's skill id as text is the key the harness's press, hold, toggle and scroll calls
     * use to pick the skill.
     */
    private static String id(ServerPlayer p) {
        return vessel(p).getSkillId().toString();
    }

    /**
     * Presses mode 0 of the player's own vessel.
     */
    private static void press(ServerPlayer p) {
        game.press(p.getScoreboardName(), id(p), 0);
    }

    /**
     * Spawns an unnamed mob and teaches it a fresh default instance of each skill id; with no
     * arguments it is a plain target that knows nothing.
     */
    private static LivingEntity mob(String... skills) {
        LivingEntity mob = game.spawn(null);
        for (String s : skills) {
            SkillHelper.learnSkill(mob, SkillAPI.getSkillRegistry().get(ResourceLocation.parse(s)).createDefaultInstance());
        }
        return mob;
    }

    /**
     * Checks only that the skill is present by registry id, not its state.
     */
    private static boolean learned(LivingEntity e, String skill) {
        return SkillAPI.getSkillsFrom(e).getSkill(ResourceLocation.parse(skill)).isPresent();
    }

    /**
     * The player's vessel shows the origin's name and description, but a freshly made default
     * instance belongs to no player and falls back to the generic vessel text.
     */
    @Test
    void vesselShowsOriginNameAndDescription() {
        ManasSkillInstance v = vessel(traveler);
        assertEquals("Traveler", v.getDisplayName().getString());
        assertEquals("Open a map of all generated chunks in the current dimension.", v.getDescriptionDisplay().getString());
        assertEquals(2000, v.getMaxMastery());
        assertEquals("Traveler", v.getSkill().getName().getString()); // client: the local player's instance
        ManasSkillInstance blank = v.getSkill().createDefaultInstance();
        assertEquals("A vessel holding an Ultimate Skill born of genesis.", blank.getDescriptionDisplay().getString());
    }

    /**
     * Toggle returns the new state: on adds two attribute modifiers, sets presence-sense mode 1
     * and lists the vessel as toggled, and off removes all of that.
     */
    @Test
    void toggleAppliesAndRevertsPerception() {
        ServerPlayer p = wielder("Seer", "observer");
        String n = p.getScoreboardName(), id = id(p);
        ResourceLocation sense = ResourceLocation.fromNamespaceAndPath("ultimate_addon", "perception_sense");
        ResourceLocation radius = ResourceLocation.fromNamespaceAndPath("ultimate_addon", "perception_range");
        assertTrue(game.toggle(n, id));
        // Perception on the observer vessel gives a presence sense of 6 and a radius of 70.
        assertEquals(6.0, p.getAttribute(TensuraAttributes.PRESENCE_SENSE).getModifier(sense).amount());
        assertEquals(70.0, p.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS).getModifier(radius).amount());
        assertEquals(1, TensuraStorages.getPlayerDataFrom(p).getPresenceSenseMode());
        var toggled = UltimateGenesisSystem.getToggledVessels(p.getUUID());
        assertEquals(1, toggled.size());
        // The toggled list holds the same record that getVessel returns for the player.
        assertEquals(UltimateGenesisSystem.getVessel(p.getUUID()).id(), toggled.get(0).id());

        assertFalse(game.toggle(n, id));
        assertNull(p.getAttribute(TensuraAttributes.PRESENCE_SENSE).getModifier(sense));
        assertNull(p.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS).getModifier(radius));
        assertTrue(UltimateGenesisSystem.getToggledVessels(p.getUUID()).isEmpty());
        vessel(p).getOrCreateTag().remove("vessel_record"); // then the vessel registered for the player's UUID
        // With the tag's record removed the toggle still works both ways, which is the fallback
        // named in the comment above.
        assertTrue(game.toggle(n, id));
        assertEquals(1, UltimateGenesisSystem.getToggledVessels(p.getUUID()).size());
        assertFalse(game.toggle(n, id));
        assertTrue(UltimateGenesisSystem.getToggledVessels(p.getUUID()).isEmpty());

        ServerPlayer g = wielder("NoToggle", "gluttony"); // no toggle-capable keyword
        // A vessel with no toggle-capable keyword reports false and lists nothing.
        assertFalse(game.toggle(g.getScoreboardName(), id(g)));
        assertTrue(UltimateGenesisSystem.getToggledVessels(g.getUUID()).isEmpty());
    }

    /**
     * Absolute severance kills with an instant hit when tapped, but a long hold only fires a
     * projectile that kills on reaching the mob. Reaper's press kills a nearby player and moves
     * energy to the wielder.
     */
    @Test
    void killingBoons() {
        ServerPlayer end = wielder("Finisher", "absolute_severance");
        String n = end.getScoreboardName();
        LivingEntity tapped = mob();
        // A hold of 5 on mode 0 counts as the tap.
        game.hold(n, id(end), 0, 5);
        assertTrue(tapped.isDeadOrDying(), "tap: instant hit kills");
        game.tick(60);
        LivingEntity charged = mob();
        // A hold of 45 gives the projectile a charge multiplier of 3.
        game.hold(n, id(end), 0, 45);
        // The projectile is found by type among the level's entities, since the harness returns no
        // handle to it.
        GenesisSeveranceProjectile cutter = end.level().getAllEntities().stream()
                .filter(e -> e instanceof GenesisSeveranceProjectile).map(e -> (GenesisSeveranceProjectile) e)
                .findFirst().orElseThrow();
        assertEquals(3, cutter.getChargeMultiplier());
        assertFalse(charged.isDeadOrDying(), "the hold itself does not hit");
        // Ten ticks let the projectile reach the mob and record the hit under its UUID.
        game.tick(10);
        assertTrue(cutter.hasHit(charged.getUUID()));
        assertTrue(charged.isDeadOrDying());

        ServerPlayer reaper = wielder("Harvester", "reaper");
        ServerPlayer prey = game.join("Quarry");
        // Puts the prey in the reaper's lane 3 blocks along z from the reaper, within reach of the
        // press.
        prey.setPos(reaper.getX(), 64.0, 3.5);
        IExistence rx = TensuraStorages.getExistenceFrom(reaper), px = TensuraStorages.getExistenceFrom(prey);
        rx.setMaxMagicule(10000);
        rx.setMagicule(10000);
        // Worked case for the expectation below: if the slain prey's EP reads 1000, the reaper
        // should hold 11000 - 500 + (1500 - 1000) + 1000 / 2 = 11500.
        px.setMagicule(500);
        press(reaper);
        assertTrue(prey.isDeadOrDying());
        // paid the prey's 500 magicule, gained what EP Steal took and half the slain player's EP
        assertEquals(11000 - 500 + (1500 - px.getEP()) + px.getEP() / 2, rx.getEP(), 0.01);
    }

    /**
     * The first devour of a predator holder only steals the skill. A second devour, with predator
     * already known, adds 1 to each keyword the vessel has. A third devour changes nothing. The
     * mist, the last mode, drains without devouring, and scrolling it changes the range.
     */
    @Test
    void gluttonyDevoursAndMists() {
        ServerPlayer p = wielder("Glutton", "gluttony");
        String n = p.getScoreboardName(), id = id(p);
        LivingEntity stolen = mob("tensura:predator");
        press(p);
        assertFalse(stolen.isAlive());
        assertTrue(learned(p, "tensura:predator"), "Skill Thief 8 takes the unique before the devour");
        // The first devour leaves the profile untouched: Skill Thief is still 8.
        assertEquals(8, UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile().get(SkillKeyword.SKILL_THIEF));
        mob("tensura:predator");
        press(p);
        Map<SkillKeyword, Integer> profile = UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile();
        // New keywords such as Skill Copy are not added, as the check below shows.
        assertEquals(9, profile.get(SkillKeyword.SKILL_THIEF)); // only keywords the vessel already has, +1 each
        assertEquals(6, profile.get(SkillKeyword.EP_GAIN));
        assertEquals(6, profile.get(SkillKeyword.SPATIAL_STORAGE_AREA));
        assertFalse(profile.containsKey(SkillKeyword.SKILL_COPY));
        LivingEntity seconds = mob("tensura:predator");
        press(p);
        assertFalse(seconds.isAlive());
        // The third devour still kills, but the profile equals the one read after the second.
        assertEquals(profile, UltimateGenesisSystem.getVessel(p.getUUID()).keywordProfile(), "each skill feeds once");
        ServerPlayer meal = game.join("Meal"); // a player without a vessel dies, but stays in the world
        meal.setPos(p.getX(), 64.0, 3.5);
        press(p);
        assertTrue(meal.isDeadOrDying());
        assertFalse(meal.isRemoved());

        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // A large magicule pool lets the mist run and shows its cost as a drop.
        ex.setMaxMagicule(1e6);
        ex.setMagicule(1e6);
        CompoundTag tag = vessel(p).getOrCreateTag();
        // The mist is the last mode, so its index is mode_count - 1.
        int mist = tag.getInt("mode_count") - 1;
        LivingEntity inMist = mob();
        game.hold(n, id, mist, 8);
        assertTrue(p.level().getAllEntities().stream()
                .anyMatch(e -> e instanceof GluttonyMistProjectile m && m.isAlive() && m.getOwner() == p));
        assertTrue(inMist.isAlive(), "the mist's ticks don't devour");
        assertTrue(TensuraStorages.getExistenceFrom(inMist).getEP() < 2000, "the mist drains (Energy Theft)");
        assertTrue(ex.getMagicule() < 1e6);
        // A scroll of 5 leaves the range at 25, and a scroll of 100 stops at 30.
        game.scroll(n, id, mist, 5);
        assertEquals(25.0, tag.getDouble("range"));
        game.scroll(n, id, mist, 100);
        assertEquals(30.0, tag.getDouble("range"));
        // Empties the wielder's magicule and ticks twice while the mist may still exist; nothing
        // is asserted afterwards.
        ex.setMagicule(0);
        game.tick(2);
    }

    /**
     * A Creator press opens the creation menu, and button 0 makes Absolute Severance and starts a
     * cooldown. Once Skill Copy is cut to capacity 1, the same press opens the removal menu. The
     * traveler's press opens the map screen on the client.
     */
    @Test
    void menusAndScreens() {
        ServerPlayer p = wielder("Inventor", "creator");
        press(p);
        assertEquals(CreatorCreationMenu.class, p.containerMenu.getClass());
        assertTrue(game.click(p.getScoreboardName(), 0));
        assertTrue(learned(p, "tensura:absolute_severance"));
        assertTrue(vessel(p).onCoolDown(0), "creation cooldown");
        vessel(p).setCoolDown(0, 0); // the cooldown runs out
        UltimateGenesisSystem.applyKeywordUpgrade(p.getUUID(), SkillKeyword.SKILL_COPY, -8); // capacity 1: full
        press(p);
        assertEquals(CreatorRemovalMenu.class, p.containerMenu.getClass());

        // Clears any open screen so the assertion sees only what the press opened.
        Minecraft.getInstance().setScreen(null);
        press(traveler);
        assertInstanceOf(TravelerMapScreen.class, Minecraft.getInstance().screen);
    }

    /**
     * Healer, Infinity Prison, Degenerate and Observer each act on a nearby mob.
     */
    @Test
    void targetBoons() {
        ServerPlayer medic = wielder("Nurse", "healer");
        LivingEntity sick = mob();
        sick.setHealth(1.0f);
        // A -10 max health modifier and 1 health give the heal something to undo; both values must
        // be back at 20 afterwards.
        sick.getAttribute(Attributes.MAX_HEALTH).addPermanentModifier(new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("tensura", "cook"), -10, AttributeModifier.Operation.ADD_VALUE));
        sick.addEffect(new MobEffectInstance(ModMobEffects.VIRAL_INFECTION, 1000, 0));
        press(medic);
        assertEquals(20.0f, sick.getMaxHealth());
        assertEquals(20.0f, sick.getHealth());
        assertFalse(sick.hasEffect(ModMobEffects.VIRAL_INFECTION));

        ServerPlayer warden = wielder("Warden", "infinity_prison");
        LivingEntity convict = mob();
        press(warden);
        assertTrue(convict.hasEffect(InfinityPrisonBoon.getImprisonmentEffect()));
        // A second press on the imprisoned mob releases it.
        press(warden);
        assertFalse(convict.hasEffect(InfinityPrisonBoon.getImprisonmentEffect()));
        // Turns the warden so the next press finds no target, which should produce exactly one
        // chat message.
        warden.lookAt(warden.getEyePosition().add(0, 0, -5));
        int said = warden.messages.size();
        press(warden);
        assertEquals(said + 1, warden.messages.size(), "nothing targeted");

        ServerPlayer shiva = wielder("Shiva", "degenerate");
        // The source knows two skills; afterwards the wielder has both, the cook copy is marked
        // unevolvable, the vessel gains mastery and the source lives.
        LivingEntity source = mob("tensura:thought_acceleration", "tensura:cook");
        double mastery = vessel(shiva).getMastery();
        press(shiva);
        assertTrue(learned(shiva, "tensura:thought_acceleration"));
        assertTrue(SkillAPI.getSkillsFrom(shiva).getSkill(ResourceLocation.parse("tensura:cook")).orElseThrow()
                .getOrCreateTag().getBoolean("unevolvable"));
        assertTrue(vessel(shiva).getMastery() > mastery);
        assertTrue(source.isAlive());

        ServerPlayer watcher = wielder("Watcher", "observer");
        LivingEntity seen = mob();
        // No press here: two ticks are enough for the observer's passive analysis to record the
        // mob as category NONE and done.
        game.tick(2);
        CompoundTag entry = watcher.getPersistentData().getCompound("observer_analysis")
                .getCompound("entries").getCompound(seen.getUUID().toString());
        assertEquals("NONE", entry.getString("cat"));
        assertTrue(entry.getBoolean("done"));
    }

    @Test
    void keywordModeAppliesItsEffect() {
        ServerPlayer warden = wielder("Gravity", "infinity_prison");
        assertEquals(3, vessel(warden).getOrCreateTag().getInt("mode_count")); // boon, Gravity, storage
        LivingEntity target = mob();
        // Aims the warden at the mob by its name before pressing mode 1, the Gravity mode.
        game.look("Gravity", target.getName().getString());
        game.press("Gravity", id(warden), 1);
        assertTrue(target.isDeadOrDying()); // Gravity T5: 1100 gravity damage
        assertSame(warden.level(), target.level()); // not stored: that is mode 2
    }
}
