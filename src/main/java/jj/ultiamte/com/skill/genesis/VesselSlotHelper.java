package jj.ultiamte.com.skill.genesis;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared utility for finding the next free vessel slot.
 *
 * @see ultimateultimateaddon#VESSEL_SLOTS
 */
public final class VesselSlotHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(VesselSlotHelper.class);

    private VesselSlotHelper() {
        // utility class
    }

    /**
     * Finds the next unoccupied vessel slot index for the given player.
     * <p>
     * Iterates over {@link ultimateultimateaddon#VESSEL_SLOTS} in order and
     * returns the index of the first slot whose {@link ResourceLocation}
     * has no corresponding skill in the player's {@link SkillStorage}.
     *
     * @param player the server player whose skill storage is checked
     * @return the slot index (0-based), or {@code -1} if all slots are occupied
     *         or the storage is unavailable
     */
    public static int findNextFreeSlot(ServerPlayer player) {
        // An unavailable storage reports -1, the same as a full set of slots, so callers cannot
        // tell the two apart.
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            LOGGER.error("Cannot get SkillStorage for player {}", player.getUUID());
            return -1;
        }
        return findNextFreeSlot(storage);
    }

    /**
     * Finds the next unoccupied vessel slot index in the given skill storage.
     * <p>
     * Iterates over {@link ultimateultimateaddon#VESSEL_SLOTS} in order and
     * returns the index of the first slot whose {@link ResourceLocation}
     * has no corresponding skill in the given {@link SkillStorage}.
     *
     * @param storage the skill storage to inspect
     * @return the slot index (0-based), or {@code -1} if all slots are occupied
     */
    public static int findNextFreeSlot(SkillStorage storage) {
        List<RegistrySupplier<UltimateVesselSkill>> slots =
                ultimateultimateaddon.VESSEL_SLOTS;

        // The lowest free index always wins, so a slot freed earlier in the list is refilled
        // before later ones.
        for (int i = 0; i < slots.size(); i++) {
            ResourceLocation slotId = slots.get(i).getId();
            // A slot counts as occupied if any skill is stored under its id, whatever the
            // instance's contents.
            if (storage.getSkill(slotId).isEmpty()) {
                return i;
            }
        }
        // Also returned when VESSEL_SLOTS is empty.
        return -1;
    }

    /**
     * Returns {@code true} if all vessel slots for the given player are occupied.
     *
     * @param player the server player to check
     * @return {@code true} if no free slot exists
     */
    public static boolean isAtCapacity(ServerPlayer player) {
        // Also true when the player's skill storage is unavailable.
        return findNextFreeSlot(player) < 0;
    }

    /**
     * Returns {@code true} if all vessel slots in the given storage are occupied.
     *
     * @param storage the skill storage to check
     * @return {@code true} if no free slot exists
     */
    public static boolean isAtCapacity(SkillStorage storage) {
        return findNextFreeSlot(storage) < 0;
    }
}
