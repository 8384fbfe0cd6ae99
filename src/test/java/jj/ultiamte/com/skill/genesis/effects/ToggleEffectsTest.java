package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import jj.ultiamte.com.GameTestBase;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The ToggleEffects a genesis vessel applies on toggle on and reverts on toggle off (Perception, Regen, Gravity: elsewhere). */
class ToggleEffectsTest extends GameTestBase {

    @BeforeAll
    static void guard() { // marked entities take no health damage, so a hit's other effects can't kill them
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> {
            if (e.getEntity().getPersistentData().getBoolean("test_guard")) e.setAmount(0);
        });
    }

    private static boolean toggle(ServerPlayer p) {
        return game.toggle(p.getScoreboardName(), vessel(p).getSkillId().toString());
    }

    @Test
    void attributeAndFlagToggles() {
        // traveler origin, absorbing great_sage: Invisibility 6 (T5), Analyst 15 (T15), Luck 5 (T5)
        ServerPlayer p = genesis("Sage", "tensura:great_sage", "tensura:traveler");
        var concealment = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double chant = p.getAttributeValue(TensuraAttributes.CHANT_SPEED);

        assertTrue(toggle(p));
        // Toggling on returns true and adds concealment at amplifier 2, x1.3 movement speed and
        // +10 chant speed.
        assertEquals(2, p.getEffect(concealment).getAmplifier());
        assertEquals(speed * 1.3, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(chant + 10, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-9);
        assertTrue(LuckDodgeCritEffect.hasLuckKeywordActive(p));
        assertFalse(LuckDodgeCritEffect.hasDodgeIgnoreImmunity(p)); // T20 only

        // Toggling off returns false and restores each value read before the toggle.
        assertFalse(toggle(p));
        assertFalse(p.hasEffect(concealment));
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(chant, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-9);
        assertFalse(LuckDodgeCritEffect.hasLuckKeywordActive(p));
    }

    @Test
    void damageToggles() {
        // Soul Damage T8 (reaper): 1000 spiritual damage a hit, 20 % less on a target whose reaper vessel is toggled
        ServerPlayer target = genesis("SoulTarget", "tensura:reaper");
        // The target stands far from other tests' players, and the attackers stand 3 blocks away
        // on either side in z (3.5 and -2.5).
        target.setPos(5000.5, 64.0, 0.5);
        // The guard zeroes health damage, so only spiritual health changes.
        target.getPersistentData().putBoolean("test_guard", true);
        IExistence tx = TensuraStorages.getExistenceFrom(target);
        // From 10000, a toggled hit takes 1000 x 0.8 = 800 (leaving 9200) and an untoggled hit the
        // full 1000 (leaving 8200).
        tx.setSpiritualHealth(10000);
        assertTrue(toggle(target));
        soulHit("SoulA", 3.5);
        assertEquals(9200, tx.getSpiritualHealth(), 1e-6);
        assertFalse(toggle(target));
        soulHit("SoulB", -2.5); // a second reaper: the first one's boon is on cooldown
        assertEquals(8200, tx.getSpiritualHealth(), 1e-6);

        // Energy Theft T5 (healer origin absorbing gluttony): toggled, each hit drains 0.1 % of max EP more
        ServerPlayer thief = genesis("Thief", "tensura:healer", "tensura:gluttony");
        thief.setPos(6000.5, 64.0, 0.5);
        assertTrue(toggle(thief));
        double onLoss = theftHit("MobOn");
        assertFalse(toggle(thief));
        double offLoss = theftHit("MobOff");
        assertTrue(offLoss > 0);
        // 0.1 % of 2000 = 2 EP more taken while toggled.
        assertEquals(offLoss + 0.001 * 2000, onLoss, 1e-6); // a plain mob's max EP is 2000
    }

    /** A fresh reaper vessel without magicule (so its boon doesn't kill) hits the soul target from z. */
    private static void soulHit(String name, double z) {
        ServerPlayer a = genesis(name, "tensura:reaper");
        a.setPos(5000.5, 64.0, z);
        TensuraStorages.getExistenceFrom(a).setMagicule(0);
        game.look(name, "SoulTarget");
        game.attack(name, "SoulTarget");
    }

    /** EP the thief's hit takes from a fresh guarded mob. */
    private static double theftHit(String mobName) {
        // A fresh mob per call means each reading starts from full EP.
        LivingEntity mob = game.spawn(mobName);
        mob.getPersistentData().putBoolean("test_guard", true);
        IExistence ex = TensuraStorages.getExistenceFrom(mob);
        double ep = ex.getEP();
        game.attack("Thief", mobName);
        return ep - ex.getEP();
    }
}
