/*
 * Awakens a player as a true hero or as a demon lord and checks that the awakening runs genesis.
 * Each player gets exactly one vessel and the acquired message, and the matching completion flag
 * is saved in the mod's persistent player data. A second awakening of the same type adds nothing.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RaceHelperMixinTest extends GameTestBase {

    static long vessels(ServerPlayer p) {
        return SkillAPI.getSkillsFrom(p).getLearnedSkills().stream().filter(i -> i.getSkill() instanceof UltimateVesselSkill).count();
    }

    @Test
    void awakeningRunsGenesisOncePerEventType() {
        for (boolean hero : new boolean[]{true, false}) {
            String name = hero ? "AwHero" : "AwLord";
            ServerPlayer p = game.join(name);
            game.learn(name, "observer");
            game.awaken(name, hero);
            assertEquals(1, vessels(p));
            assertTrue(p.messages.contains("[Quetzalcoatl, Lord of Sight] has been acquired"), p.messages.toString());
            // The completion flag is stored per awakening type under the mod's player data
            // compound, and it is what blocks a second genesis.
            assertTrue(p.getPersistentData().getCompound("ultimateultimateaddon:player_data")
                    .getBoolean(hero ? "true_hero_genesis_complete" : "demon_lord_genesis_complete"));
            game.awaken(name, hero);
            assertEquals(1, vessels(p));
        }
    }
}
