/*
 * Checks what constructing the mod leaves in the game: the skill, mob effect and menu registry
 * entries in the mod's namespace, the two client-bound payloads, and the registered command. It
 * also checks a keyword value read from the jar config and the ability registry contents.
 * Reflection then reads the host's private container map to confirm the client class added a
 * config screen. A final genesis shows the vessel skill takes its display name from the player's
 * vessel origin.
 */
package jj.ultiamte.com;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import jj.ultiamte.com.network.OpenTravelerMapPayload;
import jj.ultiamte.com.network.TravelerMapDataPayload;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.VesselSlots;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.SeveranceEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.host.ModLoading;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** What the host's construction of the mod (common and client class) registers and loads. */
class ModStartTest extends GameTestBase {

    /**
     * Keeps only ids in the mod's namespace and returns their paths, so comparing against an exact
     * set also catches stray extra entries.
     */
    private static Set<String> paths(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(ultimateultimateaddon.MODID))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void startRegistersAndLoads() throws Exception {
        Set<String> skills = paths(SkillAPI.getSkillRegistry());
        // 16 is the 15 vessel slot paths plus the created slot.
        assertEquals(16, skills.size());
        assertTrue(skills.containsAll(VesselSlots.SLOT_PATHS) && skills.contains("ultimate_vessel_created"));
        skills.forEach(p -> assertInstanceOf(UltimateVesselSkill.class, SkillAPI.getSkillRegistry()
                .get(ResourceLocation.fromNamespaceAndPath(ultimateultimateaddon.MODID, p))));
        assertEquals(Set.of("unpredictable", "resistance_degrade", "unstable", "rapid_disintegration",
                "degrading_health", "viral_infection", "decrepit"), paths(BuiltInRegistries.MOB_EFFECT));
        assertEquals(Set.of("creator_creation", "creator_removal", "full_creations", "ultimate_creation"),
                paths(BuiltInRegistries.MENU));
        assertNotNull(PayloadRegistrar.clientBound(OpenTravelerMapPayload.TYPE.id()));
        assertNotNull(PayloadRegistrar.clientBound(TravelerMapDataPayload.TYPE.id()));
        // This reply can only come from the keywords command, so getting it proves the command was
        // registered.
        assertEquals("Must specify a player or run as a player.", game.command("ultimate keywords"));
        // Gluttony's EP Gain of 5 can only come from the config in the jar. An empty registry, the
        // fallback when the resource is missing, would not give it.
        assertEquals(5, ultimateultimateaddon.SKILL_KEYWORD_REGISTRY.getKeywordValue("tensura:gluttony", SkillKeyword.EP_GAIN));
        assertEquals(9, UltimateGenesisSystem.getAbilityRegistry().getAllBoons().size());
        assertInstanceOf(SeveranceEffect.class, UltimateGenesisSystem.getAbilityRegistry().getThreshold(SkillKeyword.SEVERANCE, 20));

        // Reads the host's private static CONTAINERS map, which is keyed by mod id, to get this
        // mod's container.
        Field f = ModLoading.class.getDeclaredField("CONTAINERS");
        f.setAccessible(true);
        ModContainer container = ((Map<String, ModContainer>) f.get(null)).get(ultimateultimateaddon.MODID);
        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // the client instance finder: the skill's name is the local player's vessel origin name
        ServerPlayer p = genesis("Start", "tensura:gluttony");
        // The generic slot skill reports the origin's vessel name, here the Gluttony vessel,
        // rather than a fixed slot name.
        assertEquals("Beelzebuth, Lord of Gluttony", vessel(p).getSkill().getName().getString());
    }
}
