package jj.ultiamte.com;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.ImaginarySpaceManager;
import jj.ultiamte.com.skill.genesis.effects.SpatialStorageEffect;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The game events the start class wires (server tick, living tick, living death). */
class GameEventsTest extends GameTestBase {

    /**
     * Covers the server tick and the living tick together: the mist drain, scheduled severance and
     * the Insta-Kill restore.
     */
    @Test
    void serverAndLivingTicks() {
        // Gluttony mist: kept alive by the server tick past its own life, 500 magicule a tick, gone when it runs out
        ServerPlayer glutton = genesis("Mist", "tensura:gluttony");
        glutton.setPos(1000, 64, 1000);
        IExistence ex = TensuraStorages.getExistenceFrom(glutton);
        ex.setMaxMagicule(20000);
        ex.setMagicule(20000);
        ManasSkillInstance v = vessel(glutton);
        // Holds the vessel's last mode, which starts the mist.
        game.hold("Mist", v.getSkillId().toString(), v.getOrCreateTag().getInt("mode_count") - 1, 1);
        Entity mist = glutton.level().getAllEntities().stream()
                .filter(e -> e instanceof PredatorMistProjectile p && p.getOwner() == glutton).findFirst().orElseThrow();
        game.tick(30);
        assertTrue(mist.isAlive());
        // 31 charges of 500 leave 20000 - 15500 = 4500, which is 9 more ticks' worth. So within
        // the next 10 ticks the magicule runs out and the mist ends.
        assertEquals(20000 - 31 * 500, ex.getMagicule());
        game.tick(10);
        assertFalse(mist.isAlive());
        game.leave("Mist");

        // scheduled severance: one slash per server tick, through the hit invulnerability
        ServerPlayer wielder = game.join("Slash");
        LivingEntity mob = game.spawn("SlashMob");
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        // Three slashes of 100 each: 1000, then 900, 800, 700.
        UltimateGenesisSystem.scheduleSeverance(wielder.getUUID(), mob.getUUID(), 100f, 3);
        game.tick(1);
        assertEquals(900, mob.getHealth());
        game.tick(1);
        assertEquals(800, mob.getHealth());
        // Five more ticks change nothing, because the count of 3 is used up.
        game.tick(5);
        assertEquals(700, mob.getHealth());

        // Insta-Kill's lowered energy maxima (what tier 20 leaves on a survivor) come back after 600 ticks
        IExistence mx = TensuraStorages.getExistenceFrom(mob);
        mx.setMaxMagicule(500);
        mx.setMaxAura(500);
        CompoundTag data = mob.getPersistentData();
        data.putDouble("ultimate_instakill_original_max_magicule", 1000);
        data.putDouble("ultimate_instakill_original_max_aura", 1000);
        // The restore happens only once game time passes the stored time. It is still 500 at
        // exactly +600 and back to 1000 at +601.
        data.putLong("ultimate_instakill_restore_time", mob.level().getGameTime() + 600);
        game.tick(600);
        assertEquals(500, mx.getMaxMagicule());
        game.tick(1);
        assertEquals(1000, mx.getMaxMagicule());
        assertEquals(1000, mx.getMaxAura());
        // The keys are cleared after restoring, so the restore runs once.
        assertFalse(data.contains("ultimate_instakill_restore_time"));
        mob.remove(Entity.RemovalReason.DISCARDED);
        game.leave("Slash");
    }

    @Test
    void killGivesEpGain() {
        ServerPlayer killer = genesis("Killer", "tensura:gluttony");
        LivingEntity prey = game.spawn("Prey");
        prey.setPos(40, 64, -40); // out of sight: Gluttony's on-hit devour does not take it
        prey.setHealth(1);
        game.attack("Killer", "Prey");
        assertTrue(prey.isDeadOrDying());
        // victim EP 2000, EP Gain 5 -> 35 %, half to each maximum
        IExistence ex = TensuraStorages.getExistenceFrom(killer);
        // Two halves of 350 make the 700 (35 % of 2000). Each half goes on top of a starting
        // maximum of 1000.
        assertEquals(1350, ex.getMaxMagicule(), 1e-6);
        assertEquals(1350, ex.getMaxAura(), 1e-6);
    }

    @Test
    void storedTargetDyingPaysItsWielder() {
        ServerPlayer keeper = genesis("Keeper", "tensura:gluttony");
        LivingEntity stored = game.spawn("Stored");
        game.look("Keeper", "Stored");
        game.press("Keeper", vessel(keeper).getSkillId().toString(), 1); // storage: after the boon, before the mist
        assertEquals(ImaginarySpaceManager.IMAGINARY_SPACE_KEY, stored.level().dimension());
        assertEquals(keeper.getUUID(), SpatialStorageEffect.PENDING_KILLS.get(stored.getUUID()));
        stored.hurt(stored.damageSources().generic(), 1000); // no killer: EP Gain goes to the wielder
        // The death hook removes the entry even though no killer was paid.
        assertFalse(SpatialStorageEffect.PENDING_KILLS.containsKey(stored.getUUID()));
        // Same payout as a direct kill: 1000 + 350.
        assertEquals(1350, TensuraStorages.getExistenceFrom(keeper).getMaxMagicule(), 1e-6);
    }
}
