package jj.ultiamte.com;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.host.StandinGame;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the stand-in game, with the mod loaded as the host loads it, in a fresh world folder for each test class. */
public abstract class GameTestBase {

    /**
     * Static, so the folder is made once per test class. All of its tests, and a restart within
     * the class, share one world.
     */
    @TempDir
    static Path dir;

    /**
     * Started once per class. Subclasses may stop it and put a new one in its place.
     */
    protected static StandinGame game;

    @BeforeAll
    static void startGame() throws IOException {
        game = StandinGame.start(dir.resolve("world"));
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    /** A player joins, learns the given Tensura skills and runs {@code /ultimate genesis} on them. */
    protected static ServerPlayer genesis(String name, String... skills) {
        ServerPlayer player = game.join(name);
        for (String skill : skills) game.learn(name, skill);
        // Runs from the console, aimed at the player by name.
        game.command("ultimate genesis " + name);
        return player;
    }

    /** The player's first learned vessel skill instance. */
    protected static ManasSkillInstance vessel(ServerPlayer player) {
        // Fails the test with the player's name if no vessel was learned.
        ManasSkillInstance found = SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(i -> i.getSkill() instanceof UltimateVesselSkill).findFirst().orElse(null);
        assertTrue(found != null, "no vessel for " + player.getName().getString());
        return found;
    }
}
