package jj.ultiamte.com;

import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.StandinGame;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** A vessel is back after the server restarts on the same world folder and the player joins again. */
class RestartTest extends GameTestBase {

    /** The keywords listing, lines sorted (the profile map has no fixed order). */
    private static List<String> keywords() {
        return game.command("ultimate keywords Restart").lines().sorted().toList();
    }

    @Test
    void vesselBackAfterRestart() throws Exception {
        ServerPlayer before = genesis("Restart", "tensura:gluttony", "tensura:cook");
        List<String> keywords = keywords();
        assertTrue(keywords.contains("--- Beelzebuth, Lord of Gluttony ---"), keywords::toString);
        UUID id = before.getUUID();
        var vessel = UltimateGenesisSystem.getVessel(id);
        // Stopping saves the player's data to the world folder.
        game.stop();
        // a new JVM would not have the in-memory vessel either
        Field f = UltimateGenesisSystem.class.getDeclaredField("VESSELS");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).remove(id);

        // Same folder as before, so the saved player data is read back.
        game = StandinGame.start(dir.resolve("world"));
        ServerPlayer after = game.join("Restart");
        assertEquals(keywords, keywords());
        assertEquals("Beelzebuth, Lord of Gluttony", vessel(after).getSkill().getName().getString());
        // The restored vessel must equal the one held before the stop.
        assertEquals(vessel, UltimateGenesisSystem.getVessel(id));
    }
}
