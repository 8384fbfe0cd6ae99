package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Utility for managing created-skill slots on the Ultimate Vessel.
 *
 * Capacity rule:
 *   capacity = max(1, Skill_Copy / 2)   (integer division)
 *
 * Saved mastery and instance data of released skills are stored
 * on the vessel skill's NBT tag.
 */
public final class CreatedUniqueManager {

    /**
     * creator_skill marks each created skill's own instance tag; the other two keys live on the
     * vessel skill's tag. Renaming any of them orphans saved data.
     */
    private static final String TAG_CREATOR_SKILL    = "creator_skill";
    private static final String TAG_SAVED_MASTERIES  = "saved_masteries";    // CompoundTag: ResourceLocation -> double
    private static final String TAG_SAVED_INSTANCE_DATA = "saved_instance_data"; // CompoundTag: ResourceLocation -> CompoundTag

    private CreatedUniqueManager() {}

    // -- Slot computation -------------------------------------------------

    /**
     * Returns the set of currently-active creator-skill ResourceLocations
     * from the player's learned skills, distinguished by the creator_skill
     * NBT tag.
     */
    public static Set<ResourceLocation> getActiveCreated(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return Set.of();
        Set<ResourceLocation> result = new HashSet<>();
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            // getBoolean reads false when the flag is absent, so only instances explicitly marked
            // count.
            if (instance.getOrCreateTag().getBoolean(TAG_CREATOR_SKILL)) {
                result.add(instance.getSkillId());
            }
        }
        return result;
    }

    /**
     * Number of active created skills.
     */
    public static int getActiveCount(ServerPlayer player) {
        return getActiveCreated(player).size();
    }

    /**
     * Returns true when creative slots are full (no more skills can be created).
     */
    public static boolean isAtCapacity(ServerPlayer player) {
        // Because capacity is at least 1, a player already over capacity still reads as full
        // rather than failing.
        return getActiveCount(player) >= getCapacity(player);
    }

    /**
     * Total create-unique capacity = floor(Skill_Copy_accumulated / 2), min 1.
     */
    public static int getCapacity(ServerPlayer player) {
        UltimateSkillRecord vesselRecord = UltimateGenesisSystem
                .getVessel(player.getUUID());
        // A player without a vessel still gets one slot.
        if (vesselRecord == null) return 1;
        int skillCopy = vesselRecord.keywordProfile()
                .getOrDefault(SkillKeyword.SKILL_COPY, 0);
        // Example: Skill_Copy 7 gives 7 / 2 = 3 slots; 0 or 1 gives the minimum of 1.
        return Math.max(1, skillCopy / 2);
    }

    // -- Mastery saving ---------------------------------------------------

    /**
     * Retrieves the saved accumulated mastery for a previously-created skill.
     * Returns 0.0 if no saved data exists.
     */
    public static double getSavedMastery(ServerPlayer player, ResourceLocation skillId) {
        CompoundTag saved = getSavedMasteriesTag(player);
        // The type check makes a key stored with another tag type read as 0.0.
        if (saved == null || !saved.contains(skillId.toString(), Tag.TAG_DOUBLE)) return 0.0;
        return saved.getDouble(skillId.toString());
    }

    /**
     * Saves (or overwrites) the mastery for a skill on the vessel.
     */
    public static void saveMastery(ServerPlayer player, ResourceLocation skillId, double mastery) {
        CompoundTag tag = getOrCreateVesselTag(player);
        // With no vessel skill learned, the value is dropped without error.
        if (tag == null) return;
        CompoundTag saved;
        if (tag.contains(TAG_SAVED_MASTERIES, Tag.TAG_COMPOUND)) {
            saved = tag.getCompound(TAG_SAVED_MASTERIES);
        } else {
            saved = new CompoundTag();
        }
        saved.putDouble(skillId.toString(), mastery);
        // Required when the compound was newly created; for an existing one it rewrites the same
        // entry.
        tag.put(TAG_SAVED_MASTERIES, saved);
    }

    /**
     * Saves the full NBT state of an instance on the vessel.
     */
    public static void saveInstanceData(ServerPlayer player, ResourceLocation skillId, CompoundTag data) {
        CompoundTag tag = getOrCreateVesselTag(player);
        if (tag == null) return;
        CompoundTag saved;
        if (tag.contains(TAG_SAVED_INSTANCE_DATA, Tag.TAG_COMPOUND)) {
            saved = tag.getCompound(TAG_SAVED_INSTANCE_DATA);
        } else {
            saved = new CompoundTag();
        }
        // An existing entry for this skill is overwritten.
        saved.put(skillId.toString(), data);
        tag.put(TAG_SAVED_INSTANCE_DATA, saved);
    }

    /**
     * Returns the saved instance NBT for a previously-created skill, or null.
     */
    public static CompoundTag getSavedInstanceData(ServerPlayer player, ResourceLocation skillId) {
        CompoundTag saved = getSavedInstanceDataTag(player);
        if (saved == null || !saved.contains(skillId.toString(), Tag.TAG_COMPOUND)) return null;
        return saved.getCompound(skillId.toString());
    }

    /**
     * Returns the set of saved, currently inactive skill ResourceLocations whose
     * saved mastery has reached the skill's max mastery. The max mastery comes
     * from the player's stored instance, or from the skill registry otherwise.
     */
    public static Set<ResourceLocation> getFullyMasteredSavedSkills(ServerPlayer player) {
        CompoundTag saved = getSavedMasteriesTag(player);
        if (saved == null) return Set.of();
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return Set.of();
        Set<ResourceLocation> active = getActiveCreated(player);
        Set<ResourceLocation> result = new HashSet<>();
        for (String key : saved.getAllKeys()) {
            // Keys were written from ResourceLocation.toString, so they parse back to the same id.
            ResourceLocation rl = ResourceLocation.parse(key);
            // Already active skills are skipped
            if (active.contains(rl)) continue;
            double savedMastery = saved.getDouble(key);
            // Stays 0.0 for a skill that is neither stored nor registered, and the check below
            // then never reports it.
            double maxM = 0.0;
            // Try live instance first
            Optional<ManasSkillInstance> optInstance = storage.getSkill(rl);
            if (optInstance.isPresent()) {
                maxM = optInstance.get().getMaxMastery();
            } else {
                // Fall back to registry for skills not in player storage
                ManasSkill skill =
                        SkillAPI.getSkillRegistry().get(rl);
                if (skill != null) {
                    maxM = skill.createDefaultInstance().getMaxMastery();
                }
            }
            // Requiring maxM > 0.0 keeps unknown skills with a saved mastery of 0 from counting as
            // fully mastered.
            if (maxM > 0.0 && savedMastery >= maxM) result.add(rl);
        }
        return result;
    }

    /**
     * Clears all saved data for a skill (mastery + instance NBT).
     */
    public static void clearSavedData(ServerPlayer player, ResourceLocation skillId) {
        // Only this skill's entries are removed; other saved skills remain.
        CompoundTag tag = getOrCreateVesselTag(player);
        if (tag == null) return;
        if (tag.contains(TAG_SAVED_MASTERIES, Tag.TAG_COMPOUND)) {
            tag.getCompound(TAG_SAVED_MASTERIES).remove(skillId.toString());
        }
        if (tag.contains(TAG_SAVED_INSTANCE_DATA, Tag.TAG_COMPOUND)) {
            tag.getCompound(TAG_SAVED_INSTANCE_DATA).remove(skillId.toString());
        }
    }

    // -- Helpers ----------------------------------------------------------

    private static CompoundTag getSavedMasteriesTag(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return null;
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            // Only the first learned vessel skill instance is searched.
            if (inst.getSkill() instanceof UltimateVesselSkill) {
                CompoundTag tag = inst.getOrCreateTag();
                // Returns null when no masteries have been saved yet; callers treat that as
                // nothing saved.
                if (tag.contains(TAG_SAVED_MASTERIES, Tag.TAG_COMPOUND)) {
                    return tag.getCompound(TAG_SAVED_MASTERIES);
                }
            }
        }
        return null;
    }

    private static CompoundTag getSavedInstanceDataTag(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return null;
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            if (inst.getSkill() instanceof UltimateVesselSkill) {
                CompoundTag tag = inst.getOrCreateTag();
                if (tag.contains(TAG_SAVED_INSTANCE_DATA, Tag.TAG_COMPOUND)) {
                    return tag.getCompound(TAG_SAVED_INSTANCE_DATA);
                }
            }
        }
        return null;
    }

    private static CompoundTag getOrCreateVesselTag(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return null;
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            if (inst.getSkill() instanceof UltimateVesselSkill) {
                // Creates the tag when absent, so writes always have a target once a vessel skill
                // is learned.
                return inst.getOrCreateTag();
            }
        }
        return null;
    }
}
