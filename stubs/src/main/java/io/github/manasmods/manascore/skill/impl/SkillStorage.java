// Stand-in (stubs/): plain stand-in of ManasCore's SkillStorage for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.skill.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The learned skills of one entity, by skill id (field {@code skills}). */
public class SkillStorage {
    private final WeakReference<LivingEntity> owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();

    public SkillStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    /** A copy of the learned instances (safe to change the storage while iterating). */
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return getSkill(skill.getRegistryName());
    }

    /** Adds the instance unless its skill is already learned. */
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        skills.put(id, instance);
        return true;
    }

    public void forgetSkill(ResourceLocation skillId) {
        forgetSkill(skillId, null);
    }

    public void forgetSkill(ManasSkill skill) {
        forgetSkill(skill.getRegistryName(), null);
    }

    /** Removes the skill; the message (if any) goes to the owner when it is a player. */
    public void forgetSkill(ResourceLocation skillId, Component forgetMessage) {
        if (skills.remove(skillId) == null) return;
        if (forgetMessage != null && owner.get() instanceof Player player) player.sendSystemMessage(forgetMessage);
    }

    /** Marks the storage for client sync (nothing to sync in the single-JVM stand-in). */
    public void markDirty() {
    }
}
