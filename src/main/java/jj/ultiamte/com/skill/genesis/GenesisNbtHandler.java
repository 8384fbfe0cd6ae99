package jj.ultiamte.com.skill.genesis;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.UltimateVesselSkillInstance;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NBT serialization/deserialization for {@link UltimateSkillRecord}, player data persistence,
 * vessel slot granting, and genesis completion handling.
 * <p>
 * Uses a compound-style scheme with UUIDs stored as two {@code Long} halves, nested tags for
 * keyword profiles and ability resolution records. {@link #vesselToNbt} and {@link #vesselFromNbt}
 * handle round-trip serialization. Deserialization is fault-tolerant: corrupted
 * sub-tags produce partial or default results rather than throwing.
 * <p>
 * {@link #onGenesisComplete} persists genesis data to the player's {@code PersistentData} tag and
 * grants a {@link UltimateVesselSkill} to the player's first free vessel slot via the ManasCore
 * skill API. {@link #loadPlayerData} restores the completion flags and vessel.
 * {@link #grantCreatedVesselSkill} handles the created vessel grant.
 * <p>
 * Player data is stored in the player's {@code PersistentData} root under the
 * {@code ultimateultimateaddon:player_data} key.
 *
 * @see UltimateSkillRecord
 */
public final class GenesisNbtHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenesisNbtHandler.class);

    /** PersistentData key for the player's addon data compound (vessel, completion flags). */
    static final String PERSISTENCE_DATA_KEY = "ultimateultimateaddon:player_data";

    private static final String TAG_VESSEL = "vessel";
    private static final String TAG_TRUE_HERO_COMPLETE = "true_hero_genesis_complete";
    private static final String TAG_DEMON_LORD_COMPLETE = "demon_lord_genesis_complete";

    private static final String TAG_UUID_MOST = "uuid_most";
    private static final String TAG_UUID_LEAST = "uuid_least";
    private static final String TAG_ORIGIN_NAME = "origin_name";
    private static final String TAG_ORIGIN_DISPLAY_NAME = "origin_display_name";
    private static final String TAG_ORIGIN_DESCRIPTION = "origin_description";
    private static final String TAG_KEYWORD_PROFILE = "keyword_profile";
    private static final String TAG_ABILITIES = "abilities";

    private GenesisNbtHandler() {
    }

    // ==================== Vessel serialization ====================

    /**
     * Serializes an {@link UltimateSkillRecord} to an NBT {@link CompoundTag}.
     * <p>
     * Produces a tag containing all fields of the record. The keyword profile
     * is stored as a compound mapping keyword name → level. Empty display name
     * and description are omitted.
     *
     * @param record the record to serialize
     * @return a non-null compound tag representing the record
     */
    public static CompoundTag vesselToNbt(UltimateSkillRecord record) {
        CompoundTag tag = new CompoundTag();

        // The UUID is split into two longs and rebuilt by vesselFromNbt as new UUID(most, least),
        // so both keys must always be written together.
        tag.putLong(TAG_UUID_MOST, record.id().getMostSignificantBits());
        tag.putLong(TAG_UUID_LEAST, record.id().getLeastSignificantBits());

        tag.putString(TAG_ORIGIN_NAME, record.originName());

        // Empty display name and description are left out; vesselFromNbt reads an absent key back
        // as "", so the round trip still yields the same empty string.
        if (!record.originDisplayName().isEmpty()) {
            tag.putString(TAG_ORIGIN_DISPLAY_NAME, record.originDisplayName());
        }

        if (!record.originDescription().isEmpty()) {
            tag.putString(TAG_ORIGIN_DESCRIPTION, record.originDescription());
        }

        CompoundTag profileTag = new CompoundTag();
        for (Map.Entry<SkillKeyword, Integer> entry : record.keywordProfile().entrySet()) {
            // Keys are the enum constant names, so renaming a SkillKeyword constant makes old
            // stored entries unreadable; vesselFromNbt logs and skips them.
            profileTag.putInt(entry.getKey().name(), entry.getValue());
        }
        tag.put(TAG_KEYWORD_PROFILE, profileTag);

        ListTag abilitiesTag = new ListTag();
        for (ResolvedAbility entry : record.abilities()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("ability_id", entry.abilityId());
            // A null source keyword would throw here; ResolvedAbility does not reject null.
            entryTag.putString("source_keyword", entry.sourceKeyword().name());
            entryTag.putInt("threshold_passed", entry.thresholdPassed());
            entryTag.putString("boon_origin", entry.boonOrigin());
            abilitiesTag.add(entryTag);
        }
        tag.put(TAG_ABILITIES, abilitiesTag);

        return tag;
    }

    /**
     * Deserializes an {@link UltimateSkillRecord} from an NBT {@link CompoundTag}.
     * <p>
     * Missing or corrupted sub-tags are handled as follows:
     * <ul>
     *   <li>UUID or origin name missing → returns {@code null}</li>
     *   <li>Keyword profile missing → empty profile</li>
     *   <li>Ability resolution records missing → empty {@link List}; broken entries are skipped</li>
     *   <li>Display name or description missing → empty string</li>
     * </ul>
     * <p>
     * Unknown keyword names in the profile are logged and skipped.
     *
     * @param tag the compound tag to deserialize from
     * @return the reconstructed record, or {@code null} if the tag is null or empty,
     *         or the UUID or origin name is missing
     */
    public static UltimateSkillRecord vesselFromNbt(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return null;
        }

        // Reconstruct UUID — fail-safe: return null if missing
        if (!tag.contains(TAG_UUID_MOST) || !tag.contains(TAG_UUID_LEAST)) {
            LOGGER.warn("UltimateSkillRecord NBT missing UUID fields, skipping deserialization");
            return null;
        }
        UUID id = new UUID(tag.getLong(TAG_UUID_MOST), tag.getLong(TAG_UUID_LEAST));

        if (!tag.contains(TAG_ORIGIN_NAME)) {
            LOGGER.warn("UltimateSkillRecord NBT missing origin_name, skipping deserialization");
            return null;
        }
        String originName = tag.getString(TAG_ORIGIN_NAME);

        // The typed check means a non-string tag under this key falls back to "" instead of being
        // read.
        String originDisplayName = tag.contains(TAG_ORIGIN_DISPLAY_NAME, Tag.TAG_STRING)
                ? tag.getString(TAG_ORIGIN_DISPLAY_NAME)
                : "";

        String originDescription = tag.contains(TAG_ORIGIN_DESCRIPTION, Tag.TAG_STRING)
                ? tag.getString(TAG_ORIGIN_DESCRIPTION)
                : "";

        // Insertion order is kept here, but the record constructor's Map.copyOf does not preserve
        // it.
        Map<SkillKeyword, Integer> profile = new LinkedHashMap<>();
        if (tag.contains(TAG_KEYWORD_PROFILE, Tag.TAG_COMPOUND)) {
            CompoundTag profileTag = tag.getCompound(TAG_KEYWORD_PROFILE);
            for (String key : profileTag.getAllKeys()) {
                try {
                    // valueOf is case-sensitive and matches the name() written by vesselToNbt; any
                    // other key throws and is skipped.
                    SkillKeyword kw = SkillKeyword.valueOf(key);
                    profile.put(kw, profileTag.getInt(key));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Unknown keyword '{}' in stored profile, skipping", key);
                }
            }
        }

        List<ResolvedAbility> abilitiesList;
        if (tag.contains(TAG_ABILITIES, Tag.TAG_LIST)) {
            // Only compound elements are read; a list with another element type reads as empty,
            // giving no abilities.
            ListTag listTag = tag.getList(TAG_ABILITIES, Tag.TAG_COMPOUND);
            abilitiesList = listTag.stream()
                    .filter(t -> t instanceof CompoundTag)
                    .map(t -> (CompoundTag) t)
                    .map(ct -> {
                        // Any failure in one entry drops only that entry, e.g. an unknown or
                        // missing source_keyword makes valueOf throw.
                        try {
                            return new ResolvedAbility(
                                    ct.getString("ability_id"),
                                    SkillKeyword.valueOf(ct.getString("source_keyword")),
                                    ct.getInt("threshold_passed"),
                                    ct.contains("boon_origin") ? ct.getString("boon_origin") : ""
                            );
                        } catch (Exception e) {
                            LOGGER.warn("Failed to deserialize ability entry, skipping: {}", e.getMessage());
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .toList();
        } else {
            abilitiesList = List.of();
        }

        return new UltimateSkillRecord(id, originName, originDisplayName, originDescription, profile, abilitiesList);
    }

    // ==================== Player data persistence ====================

    /**
     * Persists genesis completion data onto the player's persistent data.
     * <p>
     * Always overwrites any existing vessel data — the new genesis always
     * produces a fresh record, even if the player already has one.
     * <p>
     * Additionally grants the {@link UltimateVesselSkill} to the player's first
     * available vessel slot. If all slots are full, the data is still persisted
     * but no skill is granted (returns {@code false}).
     *
     * @param playerId  the player's UUID
     * @param eventType the genesis event type (TRUE_HERO or DEMON_LORD)
     * @param record    the Ultimate Skill record to persist
     * @return {@code true} if the skill was successfully granted, {@code false}
     *         if the server is unavailable, the player is offline (nothing persisted),
     *         or skill granting failed after persistence (e.g., all vessel slots occupied)
     */
    public static boolean onGenesisComplete(UUID playerId, EventType eventType, UltimateSkillRecord record) {
        // No server means nothing is written and no skill is granted.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            LOGGER.warn("Cannot persist genesis data: no server available");
            return false;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player == null) {
            LOGGER.warn("Cannot persist genesis data for {}: player not online", playerId);
            return false;
        }

        CompoundTag persistentData = player.getPersistentData();

        // Ensure the addon data compound exists
        CompoundTag addonData;
        // Reuse the existing compound so the other completion flag and any other keys are kept.
        if (persistentData.contains(PERSISTENCE_DATA_KEY, Tag.TAG_COMPOUND)) {
            addonData = persistentData.getCompound(PERSISTENCE_DATA_KEY);
        } else {
            addonData = new CompoundTag();
        }

        // Store the vessel
        addonData.put(TAG_VESSEL, vesselToNbt(record));

        // Set completion flag
        String flagKey = (eventType == EventType.TRUE_HERO)
                ? TAG_TRUE_HERO_COMPLETE
                : TAG_DEMON_LORD_COMPLETE;
        // Flags are only ever set to true here, so both may end up set after two different events.
        addonData.putBoolean(flagKey, true);

        // Needed when the compound was newly created above; without it the new data would not be
        // attached to the player.
        persistentData.put(PERSISTENCE_DATA_KEY, addonData);

        // Grant the Ultimate Vessel skill to the player
        boolean granted = grantUltimateVesselSkill(player, record);
        if (!granted) {
            LOGGER.error("Genesis persistence succeeded but skill granting failed for player {}", playerId);
        }
        return granted;
    }

    // ==================== Skill granting ====================

    /**
     * Grants an {@link UltimateVesselSkill} instance to the player's first available
     * vessel slot, storing the full {@link UltimateSkillRecord} data in its NBT.
     * <p>
     * Searches {@link ultimateultimateaddon#VESSEL_SLOTS} in order and grants to the
     * first empty one. The skill is stored in the player's {@link SkillStorage}.
     *
     * @param player the server player to grant the skill to
     * @param record the Ultimate Skill record to store in the NBT
     * @return {@code true} if the skill was granted, {@code false} if no free slot
     *         was available or granting failed
     */
    public static boolean grantUltimateVesselSkill(ServerPlayer player, UltimateSkillRecord record) {
        // -1 covers both "all slots occupied" and "no skill storage".
        int slotIndex = VesselSlotHelper.findNextFreeSlot(player);
        if (slotIndex < 0) {
            LOGGER.warn("No free vessel slot for player {}", player.getUUID());
            return false;
        }
        var slot = ultimateultimateaddon.VESSEL_SLOTS.get(slotIndex);
        return grantToSlot(player, record, slot, "Ultimate Vessel");
    }

    /**
     * Grants a created vessel skill to the dedicated created vessel slot,
     * replacing any existing content in that slot.
     *
     * @param player the server player to grant the skill to
     * @param record the Ultimate Skill record to store in the NBT
     * @return {@code true} if the skill was granted, {@code false} on failure
     */
    public static boolean grantCreatedVesselSkill(ServerPlayer player, UltimateSkillRecord record) {
        // Skips the free-slot search entirely; whatever is already in the created vessel slot is
        // replaced.
        return grantToSlot(player, record, ultimateultimateaddon.CREATED_VESSEL_SLOT, "Created Ultimate Vessel");
    }

    /**
     * Grants an {@link UltimateVesselSkill} to a specific slot in the player's skill storage.
     *
     * @param player   the server player
     * @param record   the Ultimate Skill record to store in the NBT
     * @param slot     the registry supplier identifying the target slot
     * @param skillName human-readable name for logging (e.g., "Ultimate Vessel" or "Created Ultimate Vessel")
     * @return {@code true} if the skill was granted, {@code false} on failure
     */
    private static boolean grantToSlot(ServerPlayer player, UltimateSkillRecord record,
            RegistrySupplier<UltimateVesselSkill> slot, String skillName) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            LOGGER.error("Cannot get SkillStorage for player {}; cannot grant skill", player.getUUID());
            return false;
        }

        ResourceLocation slotId = slot.getId();

        // Get the skill type
        UltimateVesselSkill skill = slot.get();
        if (skill == null) {
            LOGGER.error("UltimateVesselSkill '{}' not registered; cannot grant to player {}", slotId, player.getUUID());
            return false;
        }

        // Revoke any existing instance in this slot (replacement semantics — no confirmation)
        storage.getSkill(slotId).ifPresent(existing -> storage.forgetSkill(slotId));

        // Instantiate the skill and set NBT data
        ManasSkillInstance instance = skill.createDefaultInstance();
        CompoundTag instanceTag = instance.getOrCreateTag();

        // Store the full record data directly in the skill instance NBT for easy access
        instanceTag.putLong(TAG_UUID_MOST, record.id().getMostSignificantBits());
        instanceTag.putLong(TAG_UUID_LEAST, record.id().getLeastSignificantBits());
        instanceTag.putUUID("player_uuid", player.getUUID());
        instanceTag.putString(TAG_ORIGIN_NAME, record.originName());
        if (!record.originDisplayName().isEmpty()) {
            instanceTag.putString(TAG_ORIGIN_DISPLAY_NAME, record.originDisplayName());
        }
        if (!record.originDescription().isEmpty()) {
            instanceTag.putString(TAG_ORIGIN_DESCRIPTION, record.originDescription());
        }

        // Add toggle and mode state information
        boolean hasToggle = record.keywordProfile().keySet().stream()
                .anyMatch(UltimateVesselSkillInstance.TOGGLE_CAPABLE_KEYWORDS::contains);
        instanceTag.putBoolean("has_toggle", hasToggle);
        // Set mode count based on what will be generated
        int modeCount = computeModeCount(record);
        instanceTag.putInt("mode_count", modeCount);

        // Store the complete vessel record in the instance
        instanceTag.put("vessel_record", vesselToNbt(record));

        // Grant the skill silently by directly accessing storage's internal skills map,
        // avoiding the default acquisition message shown by SkillHelper.learnSkill
        boolean granted = false;
        Exception lastException = null;

        // Common field names to try in SkillStorage
        String[] possibleFields = new String[]{"skills", "skillMap", "learnedSkills", "instances", "skillInstances"};

        for (String fieldName : possibleFields) {
            try {
                // getDeclaredField only sees fields declared on this exact class, not inherited
                // ones; the second pass below covers superclasses.
                Field field = storage.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                Object fieldValue = field.get(storage);

                if (fieldValue instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<ResourceLocation, ManasSkillInstance> skillsMap = (Map<ResourceLocation, ManasSkillInstance>) fieldValue;

                    // Inject our instance directly into the map
                    skillsMap.put(slotId, instance);

                    // Mark the storage as dirty to ensure it saves
                    storage.markDirty();

                    granted = true;
                    LOGGER.info("Granted {} '{}' silently via direct storage field '{}'", skillName, slotId, fieldName);
                    break;
                }
            } catch (NoSuchFieldException e) {
                // Try next field name
            } catch (Exception e) {
                // Kept only for the final error message; it does not stop the loop.
                lastException = e;
                LOGGER.debug("Failed to access field '{}': {}", fieldName, e.getMessage());
            }
        }

        if (!granted) {
            // Walk up the class hierarchy looking for the same field names
            try {
                // Starts again at the runtime class and climbs up to Object. Only
                // NoSuchFieldException is caught per field; any other exception ends the whole
                // walk at once.
                Class<?> clazz = storage.getClass();
                while (clazz != null && !granted) {
                    for (String fieldName : possibleFields) {
                        try {
                            Field field = clazz.getDeclaredField(fieldName);
                            field.setAccessible(true);
                            Object fieldValue = field.get(storage);

                            if (fieldValue instanceof Map) {
                                @SuppressWarnings("unchecked")
                                Map<ResourceLocation, ManasSkillInstance> skillsMap = (Map<ResourceLocation, ManasSkillInstance>) fieldValue;
                                skillsMap.put(slotId, instance);
                                storage.markDirty();
                                granted = true;
                                LOGGER.info("Granted {} '{}' silently via parent class field '{}'", skillName, slotId, fieldName);
                                break;
                            }
                        } catch (NoSuchFieldException ignored) {
                            // Try next
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            } catch (Exception e) {
                lastException = e;
                LOGGER.debug("Failed to access parent class fields: {}", e.getMessage());
            }
        }

        // Last resort: the custom message below is still sent, so on this path the player sees
        // both the default acquisition message and the custom one.
        if (!granted) {
            LOGGER.error("All reflection attempts failed. Last error: {}",
                    lastException != null ? lastException.getMessage() : "unknown");
            // As a last resort, use SkillHelper but this will show the default message
            LOGGER.error("Falling back to SkillHelper - this will show the default Tensura acquisition message");
            granted = SkillHelper.learnSkill(player, instance, -1);
            if (!granted) {
                LOGGER.error("SkillHelper also failed to grant skill '{}' to player {}", slotId, player.getUUID());
                return false;
            }

            storage.markDirty();
        }

        // Send custom acquisition message with display name if available
        String displayName = record.originDisplayName().isEmpty() ? record.originName() : record.originDisplayName();
        Component skillNameComponent = Component.literal("[" + displayName + "]")
                .withStyle(ChatFormatting.RED);
        Component acquiredText = Component.literal(" has been acquired")
                .withStyle(ChatFormatting.GOLD);
        MutableComponent fullMessage = Component.literal("")
                .append(skillNameComponent)
                .append(acquiredText);
        // Sent on every successful path, whichever grant route was used.
        player.sendSystemMessage(fullMessage);

        return true;
    }

    // ==================== Mode count computation ====================

    /**
     * Computes the number of modes for a vessel: one base mode, one per keyword
     * reaching an active threshold, plus storage and gluttony extras.
     * Returns 1 when there is no origin or its boon is missing or inactive.
     */
    private static int computeModeCount(UltimateSkillRecord record) {
        // No origin means a single base mode, without consulting the registry.
        if (record.originName().isEmpty()) {
            return 1;
        }
        AbilityRegistry registry = UltimateGenesisSystem.getAbilityRegistry();
        Boon boon = registry.getBoon(record.originName());
        // A missing or inactive boon also gives 1 mode, however high the keyword levels are.
        if (boon == null || !boon.isActive()) {
            return 1;
        }
        int count = 1; // Base mode
        // Count all keywords that reached a threshold with an active effect
        Map<SkillKeyword, Integer> profile = new LinkedHashMap<>(record.keywordProfile());
        // The boon works on a mutable copy; the record's own profile is unmodifiable and stays
        // untouched.
        boon.modifyKeywordProfile(profile);
        for (var entry : profile.entrySet()) {
            SkillKeyword kw = entry.getKey();
            int value = entry.getValue();
            // Every threshold is scanned for each keyword, and a keyword adds at most one mode
            // even if it passed several active thresholds.
            for (var threshEntry : registry.getAllThresholds().entrySet()) {
                var key = threshEntry.getKey();
                if (key.keyword() == kw && value >= key.value() && threshEntry.getValue().isActive()) {
                    count++;
                    break; // Count each keyword at most once
                }
            }
        }
        // Storage area thresholds (SPATIAL_STORAGE_AREA value >= 1)
        int spatialValue = profile.getOrDefault(SkillKeyword.SPATIAL_STORAGE_AREA, 0);
        if (spatialValue >= 1) {
            count++;
        }
        // Gluttony skills get one extra mode
        if ("gluttony".equals(record.originName())) {
            count++;
        }
        if ("creator".equals(record.originName())) count += 2;
        return count;
    }

    /**
     * Loads persisted genesis data into the system (for player login/rejoin).
     * <p>
     * Calls {@link UltimateGenesisSystem#seedCompletedEvent} for the appropriate
     * event type(s) and seeds the vessel via {@link UltimateGenesisSystem#seedVessel}.
     * Does <strong>not</strong> trigger a fresh genesis — the data is restored
     * as-is from the persisted record.
     * <p>
     * Fault-tolerant: if the stored vessel NBT is corrupted or missing, loads
     * what is available (completion flags) and logs a warning for manual
     * inspection.
     *
     * @param player the server player (should already be online)
     */
    public static void loadPlayerData(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        // No compound means nothing is seeded, neither flags nor vessel.
        if (!persistentData.contains(PERSISTENCE_DATA_KEY, Tag.TAG_COMPOUND)) {
            // No persisted data — player has not completed genesis
            return;
        }

        CompoundTag addonData = persistentData.getCompound(PERSISTENCE_DATA_KEY);
        UUID playerId = player.getUUID();

        // Check completion flags
        boolean heroComplete = addonData.getBoolean(TAG_TRUE_HERO_COMPLETE);
        boolean lordComplete = addonData.getBoolean(TAG_DEMON_LORD_COMPLETE);

        // Seed completed events
        if (heroComplete) {
            UltimateGenesisSystem.seedCompletedEvent(playerId, EventType.TRUE_HERO);
        }
        if (lordComplete) {
            UltimateGenesisSystem.seedCompletedEvent(playerId, EventType.DEMON_LORD);
        }

        // Deserialize and seed the vessel
        if (addonData.contains(TAG_VESSEL, Tag.TAG_COMPOUND)) {
            CompoundTag vesselTag = addonData.getCompound(TAG_VESSEL);
            // Null when the UUID or origin name is missing. A valid vessel is seeded even if
            // neither flag is set; an invalid one with no flags is dropped without a warning.
            UltimateSkillRecord vessel = vesselFromNbt(vesselTag);
            if (vessel != null) {
                UltimateGenesisSystem.seedVessel(playerId, vessel);
            } else if (heroComplete || lordComplete) {
                // Had completion flag but no valid vessel — inconsistent state.
                // Keep the completion flag only and log for manual inspection.
                LOGGER.warn("Player {} has genesis completion flag(s) set but no valid "
                        + "UltimateSkillRecord in NBT. This is an inconsistent state. "
                        + "Manual inspection recommended.", playerId);
            }
        } else if (heroComplete || lordComplete) {
            // Had completion flag but no vessel data at all — inconsistent state.
            LOGGER.warn("Player {} has genesis completion flag(s) set but no vessel data in NBT. "
                    + "This is an inconsistent state. Manual inspection recommended.", playerId);
        }
    }
}
