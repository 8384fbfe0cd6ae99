/*
 * Drives genesis vessels against players and mobs and checks the threshold effects their hits
 * apply, plus Healing's tick passive. Shared fixtures register a sealed extra skill and a damage
 * listener. The listener records every hit on an entity prepared by tough and then cuts it to 1,
 * so targets survive many blows while the raw damage stays visible. Effects are either set off
 * through game.attack after ahead aims the wielder, or applied straight from the ability registry
 * with effect(...).applyTo. Any game rule switched off through rule is switched back on in the
 * same test, before its assertion runs.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.world.TensuraGameRules;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/** Threshold effects a vessel's hit applies (EP / energy / skill taking, soul damage, Enhance), and Healing's passive. */
class HitEffectsTest extends GameTestBase {

    /**
     * Raw incoming damage per entity, filled by the listener. Only entities that tough gave a list
     * are recorded and capped.
     */
    private static final Map<LivingEntity, List<Float>> HITS = new HashMap<>();
    private static final String SEALED = "test:sealed"; // an extra skill tagged no_plundering
    /**
     * X of the most recent wielder. Each wielder call adds 1000 first, so wielders stand at x =
     * 1000, 2000 and so on, far apart.
     */
    private static double lane;

    @BeforeAll
    static void fixtures() {
        // Both tags are needed: the extra-skill tag puts it among the skills Skill Thief looks at,
        // and the no-plundering tag is what reaperHit expects to keep it in place.
        ManasSkill sealed = Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.parse(SEALED), new ManasSkill());
        SkillAPI.addToTag(TensuraSkillTags.EXTRA_SKILLS, sealed);
        SkillAPI.addToTag(TensuraSkillTags.NO_PLUNDERING, sealed);
        // Entities without a list pass through untouched. For the others the raw amount is logged
        // before the cut, so assertions see Severance's 225 even though only 1 is dealt.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> {
            List<Float> hits = HITS.get(e.getEntity());
            if (hits == null) return;
            hits.add(e.getAmount());
            e.setAmount(Math.min(1, e.getAmount()));
        });
    }

    /**
     * Origins are given as bare paths and prefixed here, so "reaper" becomes tensura:reaper.
     */
    private static ServerPlayer wielder(String name, String... origins) {
        ServerPlayer p = genesis(name, Arrays.stream(origins).map(o -> "tensura:" + o).toArray(String[]::new));
        p.setPos(lane += 1000, 64.0, 0.5);
        return p;
    }

    /** A player (joined last) 3 blocks ahead of the wielder, looked at. */
    private static void ahead(ServerPlayer wielder, ServerPlayer target) {
        // Same x and y 64, with z 3.5 against the wielder's z 0.5, which gives the 3-block gap.
        // The look is what makes game.attack land on this target.
        target.setPos(wielder.getX(), 64.0, 3.5);
        game.look(wielder.getScoreboardName(), target.getScoreboardName());
    }

    private static IExistence ex(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e);
    }

    /** 1000 max health, its hits recorded and each cut to 1; 1e6 spiritual health. */
    private static <T extends LivingEntity> T tough(T e) {
        // Max health is raised before setHealth because health is clamped to the current maximum.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.setHealth(1000);
        ex(e).setSpiritualHealth(1e6);
        // Registering the entity here is what opts it into the listener's recording and 1-damage
        // cap. Calling this again resets its list.
        HITS.put(e, new ArrayList<>());
        return e;
    }

    private static LivingEntity mob(String... skills) {
        LivingEntity mob = game.spawn(null);
        learn(mob, skills);
        return mob;
    }

    private static void learn(LivingEntity e, String... skills) {
        // Each id is looked up in the skill registry and learned as a fresh default instance.
        for (String s : skills) SkillHelper.learnSkill(e, SkillAPI.getSkillRegistry().get(ResourceLocation.parse(s)).createDefaultInstance());
    }

    private static Optional<ManasSkillInstance> skill(LivingEntity e, String id) {
        return SkillAPI.getSkillsFrom(e).getSkill(ResourceLocation.parse(id));
    }

    /**
     * The number of the given ids that the entity holds: 0 means none, and ids.length means all.
     */
    private static long count(LivingEntity e, String... ids) {
        return Arrays.stream(ids).filter(id -> skill(e, id).isPresent()).count();
    }

    private static ThresholdEffect effect(SkillKeyword kw, int value) {
        return UltimateGenesisSystem.getAbilityRegistry().getThreshold(kw, value);
    }

    /**
     * Overwrites a boolean game rule in the overworld's GameRules by reflection. Callers set it
     * back to true straight away, because the map belongs to the server and outlives the test.
     */
    @SuppressWarnings("unchecked")
    private static void rule(GameRules.Key<GameRules.BooleanValue> key, boolean on) throws ReflectiveOperationException {
        // GameRules keeps its values in a private map named rules, so putting a new BooleanValue
        // there replaces the rule's value without going through a command.
        Field rules = GameRules.class.getDeclaredField("rules"); // the stand-in has no /gamerule
        rules.setAccessible(true);
        ((Map<Object, Object>) rules.get(game.server().overworld().getGameRules())).put(key, new GameRules.BooleanValue(on));
    }

    @Test
    void reaperHit() {
        // a Reaper (who can't pay the kill) hits a player whose toggled Reaper vessel has Soul Damage 8
        ServerPlayer reaper = wielder("Reaper", "reaper");
        IExistence rx = ex(reaper);
        rx.setMagicule(0);
        // Tough target with a max EP of 2000, so EP Steal's 0.091 % is 2000 × 0.00091 = 1.82. Its
        // hits are capped at 1, so it outlives the attack.
        ServerPlayer prey = tough(genesis("ReaperPrey", "tensura:reaper"));
        String[] loot = {"tensura:magic_sense", "tensura:self_regeneration", "tensura:fire_bolt"};
        String[] kept = {"tensura:cook", SEALED, "tensura:abnormal_condition_nullification"};
        learn(prey, loot);
        learn(prey, kept);
        ahead(reaper, prey);
        // The prey's own toggled Reaper vessel is what cuts Soul Damage by 20 %: 1000 × 0.8 = 800.
        assertTrue(game.toggle("ReaperPrey", vessel(prey).getSkillId().toString()));
        game.attack("Reaper", "ReaperPrey");
        // EP Steal 6 (T5): 0.091 % of the target's max EP moves to the wielder
        assertEquals(2000 - 1.82, ex(prey).getEP(), 1e-9);
        assertEquals(1000 + 1.82, rx.getEP(), 1e-9);
        // Skill Thief 4 (T3): extra, common and copiable magic skills taken at 50 %; no unique, nothing unplunderable
        for (String id : loot) assertEquals(50.0, skill(reaper, id).orElseThrow().getMastery(), id);
        assertEquals(0, count(prey, loot));
        // Kept skills must neither reach the reaper nor leave the prey.
        assertEquals(0, count(reaper, kept));
        assertEquals(3, count(prey, kept));
        // Soul Damage 8 (T8): 1000 spiritual damage, 20 % less for the toggled target
        assertEquals(1e6 - 800, ex(prey).getSpiritualHealth(), 1e-6);
    }

    @Test
    void energyTaking() throws ReflectiveOperationException {
        // Gluttony (+ Great Sage, for a toggle) hits an ultimate player: Energy Theft 6 (T5) leeches 1 % + toggled 0.1 %
        ServerPlayer glutton = wielder("Glut", "gluttony", "great_sage");
        ServerPlayer victim = tough(genesis("GlutPrey", "tensura:cook"));
        ahead(glutton, victim);
        assertTrue(game.toggle("Glut", vessel(glutton).getSkillId().toString()));
        IExistence gx = ex(glutton);
        // Both pools are zeroed so the leech shows as an exact gain. 1.1 % of 2000 is 22 EP taken,
        // split into 11 magicule and 11 aura.
        gx.setMagicule(0);
        gx.setAura(0);
        game.attack("Glut", "GlutPrey");
        assertEquals(2000 - 22, ex(victim).getEP(), 1e-9);
        assertEquals(11, gx.getMagicule(), 1e-9);
        assertEquals(11, gx.getAura(), 1e-9);

        // Energy Theft T1: 1 % taken, nothing leeched; T20: 1.5 % raises a True Demon Lord's maxima 2:1,
        // permanent Lust Embracement (amplifier 1) and 2.5 % max HP magic damage
        ServerPlayer thief = game.join("Drainer");
        IExistence tx = ex(thief);
        LivingEntity drained = mob(), stripped = mob();
        effect(SkillKeyword.ENERGY_THEFT, 1).applyTo(thief, drained);
        // 1 % of a plain mob's 2000 EP is 20, leaving 1980. The thief stays at 2000 because T1
        // leeches nothing.
        assertEquals(1980, ex(drained).getEP(), 1e-9);
        assertEquals(2000, tx.getEP(), 1e-9);
        // Set before T20, since the maxima rise only for a True Demon Lord.
        tx.setTrueDemonLord(true);
        effect(SkillKeyword.ENERGY_THEFT, 20).applyTo(thief, stripped);
        assertEquals(1970, ex(stripped).getEP(), 1e-9);
        // 1.5 % of 2000 is 30: 20 goes to max magicule and 10 to max aura (2:1), and the 20 is
        // also stored under the persistent temp-magicule key.
        assertEquals(1020, tx.getMaxMagicule(), 1e-9);
        assertEquals(1010, tx.getMaxAura(), 1e-9);
        assertEquals(20, thief.getPersistentData().getDouble("ultimate_energy_theft_temp_magicule"), 1e-9);
        MobEffectInstance lust = stripped.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT));
        assertEquals(Integer.MAX_VALUE, lust.getDuration());
        assertEquals(1, lust.getAmplifier());
        // This mob isn't tough, so the hit isn't capped: 2.5 % of its 20 max HP is 0.5, leaving
        // 19.5.
        assertEquals(19.5f, stripped.getHealth());

        // EP Steal T15 (0.25 %): not from an immune player, nor with the game rule off
        ThresholdEffect steal = effect(SkillKeyword.EP_STEAL, 15);
        ServerPlayer immune = game.join("Immune"), open = game.join("Open");
        immune.getPersistentData().putBoolean("ultimate_ep_steal_immune", true);
        steal.applyTo(thief, immune);
        steal.applyTo(thief, open);
        assertEquals(2000, ex(immune).getEP());
        // 0.25 % of 2000 is 5, so 1995. The immune player keeps all 2000.
        assertEquals(1995, ex(open).getEP(), 1e-9);
        rule(TensuraGameRules.EP_STEAL, false);
        steal.applyTo(thief, open);
        // Restored before the assertion, so a failure can't leave the rule off for later tests.
        rule(TensuraGameRules.EP_STEAL, true);
        assertEquals(1995, ex(open).getEP(), 1e-9);
    }

    @Test
    void skillTaking() throws ReflectiveOperationException {
        // Skill Thief T1 with skill stealing off: one non-unique skill, copied only
        String[] three = {"tensura:magic_sense", "tensura:self_regeneration", "tensura:cook"};
        ServerPlayer thief = game.join("Plunderer");
        LivingEntity mark = mob(three);
        rule(TensuraGameRules.SKILL_STEAL, false);
        effect(SkillKeyword.SKILL_THIEF, 1).applyTo(thief, mark);
        rule(TensuraGameRules.SKILL_STEAL, true);
        // The thief gains exactly one of the three while the mark keeps all three.
        assertEquals(1, count(thief, three));
        assertEquals(3, count(mark, three));

        // Skill Copy T1: one skill per 400 ticks; T15: a unique too, without the unevolvable mark
        ServerPlayer copier = game.join("Copier");
        LivingEntity first = mob("tensura:magic_sense"), model = mob("tensura:self_regeneration", "tensura:cook");
        ThresholdEffect copy = effect(SkillKeyword.SKILL_COPY, 1);
        copy.applyTo(copier, first);
        // The first copy starts the 400-tick wait, so this immediate second apply adds nothing.
        copy.applyTo(copier, model);
        assertEquals(1, count(copier, three));
        game.tick(400);
        copy.applyTo(copier, model);
        assertEquals(2, count(copier, three));
        effect(SkillKeyword.SKILL_COPY, 15).applyTo(copier, model);
        assertEquals(50.0, skill(copier, "tensura:cook").orElseThrow().getMastery());
        assertFalse(skill(copier, "tensura:cook").orElseThrow().getOrCreateTag().contains("unevolvable"));
        // Copying never removes anything: model still holds both of its skills.
        assertEquals(2, count(model, three));
    }

    @Test
    void soulDamageAndEnhance() {
        // Absolute End hit: Severance 12 (T9)'s 25 slashes of (10 % max HP + 50) x (1 + Enhance boon multiplier 0.5);
        // Soul Damage 5 (T5, 700) on the hit and again after each slash
        ServerPlayer end = wielder("Severer", "absolute_severance");
        LivingEntity mob = tough(game.spawn("SeveredMob"));
        game.attack("Severer", "SeveredMob");
        // Each slash is 10 % of 1000 + 50 = 150, times 1.5 = 225, logged before the cap. Exactly
        // 25 entries must equal 225, and the list's text is the failure message.
        assertEquals(25, Collections.frequency(HITS.get(mob), 225f), HITS.get(mob).toString());
        // 26 soul hits (1 on the hit plus 25 after slashes) × 700 = 18200.
        assertEquals(1e6 - 26 * 700, ex(mob).getSpiritualHealth(), 1e-6);

        // Soul Damage T20: 10000, regeneration stripped and blocked 300 ticks, permanent Lust Embracement (amplifier 2)
        LivingEntity regen = tough(mob());
        var instant = TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION);
        // Both regeneration effects are given first so that their removal can be seen.
        regen.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 1000, 0));
        regen.addEffect(new MobEffectInstance(instant, 1000, 0));
        effect(SkillKeyword.SOUL_DAMAGE, 20).applyTo(end, regen);
        assertEquals(1e6 - 10000, ex(regen).getSpiritualHealth(), 1e-6);
        assertFalse(regen.hasEffect(MobEffects.REGENERATION) || regen.hasEffect(instant));
        // No tick passes between apply and assert, so the stamp equals the current game time +
        // 300.
        assertEquals(regen.level().getGameTime() + 300, regen.getPersistentData().getLong("ultimate_no_regen_until"));
        MobEffectInstance lust = regen.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT));
        assertEquals(Integer.MAX_VALUE, lust.getDuration());
        assertEquals(2, lust.getAmplifier());
    }

    @Test
    void healingPassive() {
        ServerPlayer medic = wielder("Medic", "healer");
        var paralysis = TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS);
        var instant = TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION);
        ResourceLocation cook = ResourceLocation.fromNamespaceAndPath("tensura", "cook");
        // A −6 max-health modifier under the id tensura:cook, so the T20 check can see max health
        // back at 20.
        medic.getAttribute(Attributes.MAX_HEALTH).addPermanentModifier(new AttributeModifier(cook, -6, AttributeModifier.Operation.ADD_VALUE));
        medic.setHealth(5);
        ex(medic).setSpiritualHealth(10);
        TensuraStorages.getEffectFrom(medic).setSeveranceAmount(4);
        medic.addEffect(new MobEffectInstance(paralysis, 1000, 0));
        medic.addEffect(new MobEffectInstance(instant, 1000, 0));
        // Two ticks let the vessel's tick run. At Healing 12 nothing below changes.
        game.tick(2);
        assertEquals(5f, medic.getHealth(), "Healing 12 (T8) has no passive");
        assertTrue(medic.hasEffect(paralysis));

        // Healing 20 (not reachable by genesis): the vessel's tick heals fully and clears debuffs
        UltimateSkillRecord v = UltimateGenesisSystem.getVessel(medic.getUUID());
        // Copied into a mutable LinkedHashMap so HEALING can be raised while the profile keeps its
        // order.
        Map<SkillKeyword, Integer> profile = new LinkedHashMap<>(v.keywordProfile());
        profile.put(SkillKeyword.HEALING, 20);
        // Re-evaluated against the ability registry so the record carries T20's effects. It is
        // then written into the vessel's tag, which the next ticks read.
        UltimateSkillRecord t20 = AbilityEvaluator.evaluate(new UltimateSkillRecord(v.id(), v.originName(),
                v.originDisplayName(), v.originDescription(), profile, List.of()), UltimateGenesisSystem.getAbilityRegistry()).record();
        vessel(medic).getOrCreateTag().put("vessel_record", GenesisNbtHandler.vesselToNbt(t20));
        game.tick(2);
        assertEquals(20f, medic.getHealth());
        assertEquals(20f, medic.getMaxHealth());
        assertEquals(100, ex(medic).getSpiritualHealth(), 1e-9);
        assertEquals(0f, TensuraStorages.getEffectFrom(medic).getSeveranceAmount());
        assertFalse(medic.hasEffect(paralysis));
        // Instant regeneration stays; only debuffs such as paralysis are cleared.
        assertTrue(medic.hasEffect(instant));
    }
}
