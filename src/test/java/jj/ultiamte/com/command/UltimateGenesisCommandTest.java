/*
 * Runs /ultimate genesis and /ultimate keywords for players with given skills and checks the
 * results. It looks at the messages sent, the NBT written to the vessel slot skills, and the exact
 * failure texts. Genesis fills the first free slot and fails once no candidate skill or no free
 * slot is left.
 */
package jj.ultiamte.com.command;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import jj.ultiamte.com.GameTestBase;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UltimateGenesisCommandTest extends GameTestBase {

    /**
     * Matched with contains, because the command reply carries more text around it.
     */
    static final String FAIL = "Genesis pipeline did not produce a result";
    static final String ACQUIRED = "[Beelzebuth, Lord of Gluttony] has been acquired";

    /**
     * Looks up slot n of the player's skills by id; returns null when the player has not learned
     * that slot.
     */
    static ManasSkillInstance slot(ServerPlayer p, int n) {
        return SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse("ultimateultimateaddon:ultimate_vessel_slot_" + n)).orElse(null);
    }

    @Test
    void genesisGrantsVesselInFirstFreeSlot() {
        // The skill is learned with no namespace, and the record keeps the origin name exactly as
        // it was given.
        ServerPlayer p = genesis("GenCmd", "gluttony");
        assertTrue(p.messages.contains(ACQUIRED), p.messages.toString());
        CompoundTag tag = slot(p, 1).getOrCreateTag();
        assertEquals("gluttony", tag.getCompound("vessel_record").getString("origin_name"));
        assertEquals(5, tag.getCompound("vessel_record").getCompound("keyword_profile").getInt("EP_GAIN"));
        // Gluttony gets three modes and no toggle. Observer, checked below, gets has_toggle set.
        assertEquals(3, tag.getInt("mode_count"));
        assertFalse(tag.getBoolean("has_toggle"));
        assertNull(slot(p, 2));
        assertTrue(genesis("GenToggle", "observer").messages.contains("[Quetzalcoatl, Lord of Sight] has been acquired"));
        assertTrue(slot(game.player("GenToggle"), 1).getOrCreateTag().getBoolean("has_toggle"));
    }

    @Test
    void genesisFailsWithoutCandidateOrFreeSlot() {
        ServerPlayer none = game.join("GenNone");
        game.learn("GenNone", "thought_acceleration");
        assertTrue(game.command("ultimate genesis GenNone").contains(FAIL));
        assertNull(slot(none, 1));

        ServerPlayer full = genesis("GenFull", "gluttony");
        // The first genesis filled slot 1, so these 14 calls fill slots 2 to 15. The sixteenth
        // call then fails, which leaves exactly 15 acquired messages.
        for (int i = 2; i <= 15; i++) assertFalse(game.command("ultimate genesis GenFull").contains(FAIL));
        assertNotNull(slot(full, 15));
        assertTrue(game.command("ultimate genesis GenFull").contains(FAIL));
        assertEquals(15, full.messages.stream().filter(ACQUIRED::equals).count());
    }

    @Test
    void keywordsListsVesselsAndFails() {
        genesis("KwList", "reaper");
        String out = game.command("ultimate keywords KwList");
        // Each listed keyword appears with its value, then each ability with the tier it needs,
        // and mastery is shown as progress out of 2000.
        for (String line : new String[]{"--- Hel, Lord of Death ---", "  Insta-Kill: 10", "  Soul Damage: 8",
                "  Abilities:", "    Insta-Kill @ tier 10", "    Soul Damage @ tier 8", "    EP Steal @ tier 5",
                "    Debuff @ tier 3", "  Mastery: 0/2000"}) {
            assertTrue(out.lines().anyMatch(line::equals), line + " not in\n" + out);
        }
        // Without a player argument, and run from a non-player source, the command refuses. A
        // player with no vessels gets the no-skills line instead.
        assertEquals("Must specify a player or run as a player.", game.command("ultimate keywords"));
        game.join("KwNone");
        assertEquals("No ultimate skills found for KwNone", game.command("ultimate keywords KwNone"));
    }
}
