/*
 * Converts vessel records to NBT and back, and checks that the round trip keeps them equal,
 * including a record built with a null profile. A null or empty tag, or one missing a UUID half or
 * the origin name, reads back as null. Damaged optional fields become empty values or drop only
 * the bad entry. A second test grants one player a series of vessels and reads the mode_count that
 * each origin and profile produce.
 */
package jj.ultiamte.com.skill.genesis;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static jj.ultiamte.com.skill.registry.SkillKeyword.*;
import static org.junit.jupiter.api.Assertions.*;

class GenesisNbtHandlerTest extends GameTestBase {

    /**
     * Holds one ability tied to the reaper boon and one with an empty boon origin, so both kinds
     * go through the round trip.
     */
    static final UltimateSkillRecord RECORD = new UltimateSkillRecord(UUID.randomUUID(), "reaper", "Hel", "Death",
            Map.of(INSTA_KILL, 10, DEBUFF, 5), List.of(new ResolvedAbility("insta_kill_t10", INSTA_KILL, 10, "reaper"),
            new ResolvedAbility("debuff_t3", DEBUFF, 3, "")));

    @Test
    void vesselNbtRoundTripAndFaultTolerance() {
        assertEquals(RECORD, GenesisNbtHandler.vesselFromNbt(GenesisNbtHandler.vesselToNbt(RECORD)));
        // Empty display texts and a null profile must still survive the round trip.
        UltimateSkillRecord bare = UltimateSkillRecord.create("great_sage", "", "", null);
        assertEquals(bare, GenesisNbtHandler.vesselFromNbt(GenesisNbtHandler.vesselToNbt(bare)));

        assertNull(GenesisNbtHandler.vesselFromNbt(null));
        assertNull(GenesisNbtHandler.vesselFromNbt(new CompoundTag()));
        for (String key : new String[]{"uuid_most", "uuid_least", "origin_name"}) {
            CompoundTag t = GenesisNbtHandler.vesselToNbt(RECORD);
            t.remove(key);
            assertNull(GenesisNbtHandler.vesselFromNbt(t), key);
        }

        CompoundTag t = GenesisNbtHandler.vesselToNbt(RECORD);
        // A number stored under a text key reads as "", like the description that is removed
        // below.
        t.putInt("origin_display_name", 7);
        t.remove("origin_description");
        // An unknown keyword name is skipped, and the profile still equals the original.
        t.getCompound("keyword_profile").putInt("NO_SUCH_KEYWORD", 4);
        // Type 10 is the NBT compound type, so this returns the stored ability entries for editing
        // in place.
        ListTag abilities = t.getList("abilities", 10);
        // A bad source keyword drops the first ability. The second still reads without
        // boon_origin, matching its empty original.
        abilities.getCompound(0).putString("source_keyword", "BOGUS");
        abilities.getCompound(1).remove("boon_origin");
        UltimateSkillRecord r = GenesisNbtHandler.vesselFromNbt(t);
        assertEquals(RECORD.id(), r.id());
        assertEquals("", r.originDisplayName());
        assertEquals("", r.originDescription());
        assertEquals(RECORD.keywordProfile(), r.keywordProfile());
        assertEquals(List.of(RECORD.abilities().get(1)), r.abilities());

        // Wrong tag types for the profile and the ability list give empty collections, not a null
        // record.
        t.putString("keyword_profile", "broken");
        t.putString("abilities", "broken");
        r = GenesisNbtHandler.vesselFromNbt(t);
        assertTrue(r.keywordProfile().isEmpty() && r.abilities().isEmpty());
    }

    /**
     * Looks up the next free slot before granting, since the grant fills it, then reads mode_count
     * from that slot's instance.
     */
    static int modes(ServerPlayer p, String origin, Map<SkillKeyword, Integer> profile) {
        var slot = ultimateultimateaddon.VESSEL_SLOTS.get(VesselSlotHelper.findNextFreeSlot(p)).getId();
        assertTrue(GenesisNbtHandler.grantUltimateVesselSkill(p, UltimateSkillRecord.create(origin, "", "", profile)));
        return SkillAPI.getSkillsFrom(p).getSkill(slot).orElseThrow().getOrCreateTag().getInt("mode_count");
    }

    /**
     * Worked counts: gluttony with no keywords gets 2 modes, and 4 once Invisibility 1 and Spatial
     * Storage Area 20 are added. Creator with none gets 3.
     */
    @Test
    void modeCount() {
        ServerPlayer p = game.join("Modes");
        assertEquals(1, modes(p, "", Map.of(SOUL_DAMAGE, 8)));
        assertEquals(1, modes(p, "great_sage", Map.of(SOUL_DAMAGE, 8)));
        assertEquals(1, modes(p, "reaper", Map.of(SOUL_DAMAGE, 5, GRAVITY, 3, INSTA_KILL, 20, DAMAGE_ABSORPTION, 9)));
        assertEquals(4, modes(p, "reaper", Map.of(SOUL_DAMAGE, 9, GRAVITY, 20, ENERGY_REGEN, 1, INSTA_KILL, 20)));
        assertEquals(2, modes(p, "reaper", Map.of(SPATIAL_STORAGE_AREA, 1)));
        assertEquals(2, modes(p, "gluttony", Map.of()));
        assertEquals(3, modes(p, "creator", Map.of()));
        assertEquals(4, modes(p, "gluttony", Map.of(INVISIBILITY, 1, SPATIAL_STORAGE_AREA, 20)));
    }
}
