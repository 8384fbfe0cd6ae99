// Stand-in (stubs/): plain stand-in of ManasCore's SkillAPI for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Skill registry, skill tags and the per-entity {@link SkillStorage}. */
public final class SkillAPI {
    private static final ResourceKey<Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Registry<ManasSkill> REGISTRY = Registry.register(BuiltInRegistries.REGISTRY, KEY.location(), new Registry<>(KEY));
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();
    private static final Map<ResourceLocation, Set<ManasSkill>> TAGS = new HashMap<>();

    private SkillAPI() {
    }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() {
        return KEY;
    }

    public static Registry<ManasSkill> getSkillRegistry() {
        return REGISTRY;
    }

    /** The entity's storage (created on first use). */
    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    /** Puts a skill in a skill tag (the stand-in's data-pack tags). */
    public static void addToTag(ResourceLocation skillTag, ManasSkill skill) {
        TAGS.computeIfAbsent(skillTag, t -> new HashSet<>()).add(skill);
    }

    public static boolean isInTag(ResourceLocation skillTag, ManasSkill skill) {
        return TAGS.getOrDefault(skillTag, Set.of()).contains(skill);
    }
}
