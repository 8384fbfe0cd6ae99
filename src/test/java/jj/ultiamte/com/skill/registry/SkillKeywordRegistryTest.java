/*
 * Checks that SkillKeywordRegistry.load turns a JSON object of skill ids mapped to keyword levels
 * into keyword profiles. Levels are clamped into the range the expectations imply, and entries it
 * cannot use are skipped. A missing, malformed or non-object file yields an empty registry rather
 * than an exception.
 */
package jj.ultiamte.com.skill.registry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static jj.ultiamte.com.skill.registry.SkillKeyword.*;
import static org.junit.jupiter.api.Assertions.*;

class SkillKeywordRegistryTest {

    @TempDir
    Path dir;

    /**
     * Writes the JSON into the JUnit temporary directory under the given name, so each case loads
     * a real file.
     */
    private SkillKeywordRegistry load(String name, String json) throws Exception {
        return SkillKeywordRegistry.load(Files.writeString(dir.resolve(name), json));
    }

    @Test
    void loadClampsSkipsAndFallsBackToEmpty() throws Exception {
        SkillKeywordRegistry r = load("ok.json", """
                {"tensura:a": {"EP Gain": 20, "Severance": -3, "Healing": 7, "Flying": 5, "Analyst": "high"},
                 "tensura:b": {"Nope": 2}}""");
        // A level of 20 is expected to become 15 and -3 to become 1, while Flying and the
        // non-numeric Analyst value are dropped from the profile.
        assertEquals(Map.of(EP_GAIN, 15, SEVERANCE, 1, HEALING, 7), r.getKeywordProfile("tensura:a"));
        // tensura:b stays known and keeps a profile even though none of its entries survive.
        assertTrue(r.hasProfile("tensura:b"));
        assertEquals(Map.of(), r.getKeywordProfile("tensura:b"));
        assertEquals(List.of("tensura:a"), r.getSkillsWithKeyword(HEALING, 7));

        assertTrue(SkillKeywordRegistry.load(dir.resolve("missing.json")).getKnownSkillIds().isEmpty());
        assertTrue(load("broken.json", "{\"tensura:a\": {\"EP Gain\": ").getKnownSkillIds().isEmpty());
        assertTrue(load("wrong.json", "[1, 2]").getKnownSkillIds().isEmpty());
    }
}
