package jj.ultiamte.com.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.registry.ModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A vessel's melee hit, its skill tick and the Analyst mastery bonus. */
class VesselHitTickTest extends GameTestBase {

    /**
     * Grows by 1000 per wielder, so each lane is 1000 blocks from the next.
     */
    private static double lane;

    /** Genesis on one origin skill, in a lane of its own far from the other wielders. */
    private static ServerPlayer wielder(String name, String origin) {
        ServerPlayer p = genesis(name, "tensura:" + origin);
        p.setPos(lane += 1000, 64.0, 0.5);
        return p;
    }

    private static ManasSkillInstance learned(LivingEntity e, String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        SkillHelper.learnSkill(e, SkillAPI.getSkillRegistry().get(rl).createDefaultInstance());
        return SkillAPI.getSkillsFrom(e).getSkill(rl).orElseThrow();
    }

    /** Takes at most 1 damage a hit (the largest hit is kept), so Insta-Kill T3 doesn't stop the other effects. */
    private static LivingEntity sturdy(LivingEntity mob) {
        // Marks the mob for the listener below. 0 means no hit seen yet.
        mob.getPersistentData().putFloat("largest_hit", 0);
        return mob;
    }

    @BeforeAll
    static void sturdyMobs() {
        // Registered once for the whole class. Only marked mobs are touched; every other entity
        // takes full damage.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> {
            CompoundTag data = e.getEntity().getPersistentData();
            if (!data.contains("largest_hit")) return;
            data.putFloat("largest_hit", Math.max(data.getFloat("largest_hit"), e.getAmount()));
            // Each hit is cut to 1 after its raw amount is recorded, so the mob lives to receive
            // the remaining effects.
            e.setAmount(1);
        });
    }

    private static void toggle(ServerPlayer p) {
        assertTrue(game.toggle(p.getScoreboardName(), vessel(p).getSkillId().toString()));
    }

    @Test
    void meleeHit() {
        // cook has no boon: every effect's applyTo (Debuff T3, Insta-Kill T3's 1500 damage, in any order)
        wielder("Cook", "cook");
        LivingEntity plain = sturdy(game.spawn("PlainMob"));
        LivingEntity immune = sturdy(game.spawn("ImmuneMob"));
        // With this skill the mob still takes Degrading Health, but for 300 ticks instead of
        // 72000.
        learned(immune, "tensura:abnormal_condition_nullification");
        game.attack("Cook", "PlainMob");
        game.attack("Cook", "ImmuneMob");
        assertTrue(plain.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        assertTrue(plain.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));
        assertEquals(0, plain.getEffect(ModMobEffects.UNPREDICTABLE).getAmplifier());
        assertEquals(1, plain.getEffect(ModMobEffects.RESISTANCE_DEGRADE).getAmplifier());
        assertEquals(72000, plain.getEffect(ModMobEffects.DEGRADING_HEALTH).getDuration());
        assertFalse(plain.hasEffect(ModMobEffects.RAPID_DISINTEGRATION));
        assertEquals(300, immune.getEffect(ModMobEffects.DEGRADING_HEALTH).getDuration());
        // The raw Insta-Kill hit, recorded before it was cut to 1.
        assertEquals(1500f, plain.getPersistentData().getFloat("largest_hit"));

        // Absolute End: instant severance slashes and the kill of an unguarded target, mastery for the wielder
        ServerPlayer end = wielder("End", "absolute_severance");
        LivingEntity mob = game.spawn("EndMob");
        game.attack("End", "EndMob");
        assertTrue(mob.isDeadOrDying());
        assertTrue(vessel(end).getMastery() > 0);
        // Marked sturdy, so every slash does exactly 1. Of 1000 health, 25 slashes leave at most
        // 975.
        LivingEntity tough = sturdy(game.spawn("EndTough"));
        tough.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        tough.setHealth(1000);
        game.attack("End", "EndTough");
        assertTrue(tough.getHealth() <= 1000 - 25, "each of Severance T9's 25 slashes lands: " + tough.getHealth());
    }

    @Test
    void skillTick() {
        // Energy Regen T8 (healer): 4 % of max magicule per 20 ticks, only while toggled
        ServerPlayer healer = wielder("Regen", "healer");
        IExistence ex = TensuraStorages.getExistenceFrom(healer);
        ex.setMagicule(0);
        game.tick(40);
        assertEquals(0.0, ex.getMagicule());
        toggle(healer);
        game.tick(40);
        // 40 ticks are two 20-tick intervals at 4 % each: 0.08 of max magicule.
        assertEquals(0.08 * ex.getMaxMagicule(), ex.getMagicule(), 1e-6);

        // Gravity AoE (infinity_prison, Gravity T5) pushes nearby entities down while toggled
        ServerPlayer warden = wielder("Grav", "infinity_prison");
        LivingEntity pushed = game.spawn(null);
        // Not yet toggled, so no downward push.
        game.tick(1);
        assertEquals(0.0, pushed.getDeltaMovement().y);
        toggle(warden);
        game.tick(2);
        assertEquals(-10.0, pushed.getDeltaMovement().y);

        // Observer: a plain mob in perception range is analysed for good on the first tick
        ServerPlayer observer = wielder("Obs", "observer");
        LivingEntity seen = game.spawn(null);
        game.tick(1);
        CompoundTag entry = observer.getPersistentData().getCompound("observer_analysis")
                .getCompound("entries").getCompound(seen.getUUID().toString());
        assertEquals("NONE", entry.getString("cat"));
        assertTrue(entry.getBoolean("done") && entry.getBoolean("perm"));
        seen.setPos(seen.getX() + 500, 64.0, 0.5); // out of range: dropped, even with ANALYST
        game.tick(1);
        assertFalse(observer.getPersistentData().getCompound("observer_analysis").getCompound("entries")
                .contains(seen.getUUID().toString()));
    }

    @Test
    void analystMasteryBonus() {
        ServerPlayer sage = wielder("Analyst", "great_sage"); // Analyst 15: +30
        ManasSkillInstance sense = learned(sage, "tensura:magic_sense");
        // One point plus the Analyst bonus of 30 gives 31.
        sense.addMasteryPoint(sage);
        assertEquals(31.0, sense.getMastery());
        // From 98, the same +31 would give 129 but is capped at 100.
        sense.setMastery(98);
        sense.addMasteryPoint(sage);
        assertEquals(100.0, sense.getMastery());

        ServerPlayer plain = game.join("NoVessel");
        ManasSkillInstance other = learned(plain, "tensura:magic_sense");
        other.addMasteryPoint(plain);
        // Without a vessel, one point adds only 1.
        assertEquals(1.0, other.getMastery());
    }
}
