/*
 * Adds each of the mod's mob effects to a spawned mob or a genesis player and checks the result.
 * The attribute effects add or remove modifiers with mod-namespaced ids. Rapid Disintegration
 * deals more damage on each tick. Viral Infection strengthens other harmful effects at fixed
 * points. Degrading Health restores the max health it started from. Decrepit switches toggled
 * skills off and gives them back whether it expires, is cleared, or leaves with the player.
 */
package jj.ultiamte.com.registry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import jj.ultiamte.com.GameTestBase;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

import static jj.ultiamte.com.registry.ModMobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

/** The seven mob effects, added to a mob (or player) and ticked by the game. */
class ModMobEffectsTest extends GameTestBase {

    /**
     * Returns the modifier's amount, or null when no modifier with that id is present, which is
     * how removal is checked.
     */
    private static Double modifier(LivingEntity e, Holder<Attribute> attr, String id) {
        AttributeModifier m = e.getAttribute(attr).getModifier(ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", id));
        return m == null ? null : m.amount();
    }

    private static void add(LivingEntity e, Holder<MobEffect> effect, int duration, int amplifier) {
        e.addEffect(new MobEffectInstance(effect, duration, amplifier));
    }

    @Test
    void effectsDoWhatTheirCodeSays() {
        ServerPlayer player = genesis("Effects", "tensura:observer", "tensura:magic_sense");
        LivingEntity mob = game.spawn("EffectsMob");

        add(mob, UNPREDICTABLE, 100, 0);
        // Amplifier 0 gives -0.5. Re-adding at amplifier 1 changes the same modifier to -1.0
        // instead of adding a second one.
        assertEquals(-0.5, modifier(mob, TensuraAttributes.DODGE_NEGATE_CHANCE, "unpredictable_dodge_ignore"));
        add(mob, UNPREDICTABLE, 100, 1);
        assertEquals(-1.0, modifier(mob, TensuraAttributes.DODGE_NEGATE_CHANCE, "unpredictable_dodge_ignore"));
        mob.removeEffect(UNPREDICTABLE);
        assertNull(modifier(mob, TensuraAttributes.DODGE_NEGATE_CHANCE, "unpredictable_dodge_ignore"));

        add(mob, UNSTABLE, 100, 0);
        assertEquals(-1.0, modifier(mob, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, "unstable_melee"));
        assertEquals(-1.0, modifier(mob, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, "unstable_proj"));
        mob.removeEffect(UNSTABLE);
        assertNull(modifier(mob, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, "unstable_proj"));

        // Rapid Disintegration: magic damage every tick, one more each tick
        AttributeInstance maxHp = mob.getAttribute(Attributes.MAX_HEALTH);
        maxHp.setBaseValue(1000);
        mob.setHealth(1000);
        add(mob, RAPID_DISINTEGRATION, 100, 0);
        for (int i = 1; i <= 4; i++) {
            float health = mob.getHealth();
            // Resetting invulnerability each tick lets every tick's damage land. The expected loss
            // on tick i is i, so 1, 2, 3 and 4.
            mob.invulnerableTime = 0;
            game.tick(1);
            assertEquals(health - i, mob.getHealth());
        }
        mob.removeEffect(RAPID_DISINTEGRATION);

        // Viral Infection: when its duration hits a multiple of 60, other harmful effects get +1 level and +200 ticks
        add(mob, RESISTANCE_DEGRADE, 100, 0);
        // Added at 61 ticks, so the first tick leaves 60 and nothing changes yet. The second tick
        // raises Resistance Degrade to amplifier 1, and its duration goes from 100 - 2 = 98 to 98
        // + 200 = 298. Viral Infection itself keeps amplifier 0.
        add(mob, VIRAL_INFECTION, 61, 0);
        game.tick(1);
        assertEquals(0, mob.getEffect(RESISTANCE_DEGRADE).getAmplifier());
        game.tick(1);
        assertEquals(1, mob.getEffect(RESISTANCE_DEGRADE).getAmplifier());
        assertEquals(298, mob.getEffect(RESISTANCE_DEGRADE).getDuration());
        assertEquals(0, mob.getEffect(VIRAL_INFECTION).getAmplifier());

        // Degrading Health: the max health at the start comes back when the mob is removed, health clamped
        add(mob, DEGRADING_HEALTH, 100, 0);
        // The max health is raised to 2000 after the effect was applied, but removing the mob
        // brings back the 1000 recorded at the start. Health is clamped down to match.
        maxHp.setBaseValue(2000);
        mob.setHealth(2000);
        mob.remove(Entity.RemovalReason.DISCARDED);
        assertEquals(1000, maxHp.getBaseValue());
        assertEquals(1000, mob.getHealth());

        // Decrepit: a player's toggled skills are switched off (vessels kept), and back on when it runs out,
        // is cleared, or goes with the player
        ManasSkillInstance sense = SkillAPI.getSkillsFrom(player).getSkill(ResourceLocation.parse("tensura:magic_sense")).orElseThrow();
        sense.setToggled(true);
        ManasSkillInstance vessel = vessel(player);
        assertTrue(game.toggle("Effects", vessel.getSkillId().toString()));
        // With a 2-tick duration the effect expires within the 3 ticks below, so the expiry hook
        // gives the toggles back and the Decrepit mark is cleared.
        add(player, DECREPIT, 2, 0);
        assertFalse(sense.isToggled());
        game.tick(3);
        assertTrue(sense.isToggled());
        assertFalse(DecrepitEffect.isDecrepitActive(player));
        add(player, DECREPIT, 100, 0);
        // Clearing the effect goes through the removal hook and also gives the toggle back.
        player.removeEffect(DECREPIT);
        assertTrue(sense.isToggled());
        add(player, DECREPIT, 100, 0);
        assertFalse(sense.isToggled());
        // The vessel keeps its toggle while Decrepit is active; only other toggled skills are
        // switched off.
        assertTrue(vessel.isToggled());
        assertTrue(DecrepitEffect.isDecrepitActive(player));
        // Removing the player while the effect is still running also gives the toggles back and
        // clears the mark.
        player.remove(Entity.RemovalReason.DISCARDED);
        assertTrue(sense.isToggled());
        assertFalse(DecrepitEffect.isDecrepitActive(player));
    }
}
