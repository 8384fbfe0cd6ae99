package jj.ultiamte.com.skill;

import java.util.List;
import java.util.stream.IntStream;

/**
 * Canonical list of the 15 vessel slot identifiers.
 */
public final class VesselSlots {

    /** Resource namespace of the slots. */
    public static final String NAMESPACE = "ultimateultimateaddon";

    /** Total number of vessel slots. */
    public static final int SLOT_COUNT = 15;

    /**
     * Immutable list of slot resource paths, e.g. {@code "ultimate_vessel_slot_1"}.
     */
    public static final List<String> SLOT_PATHS =
            IntStream.rangeClosed(1, SLOT_COUNT)
                    .mapToObj(i -> "ultimate_vessel_slot_" + i)
                    .toList();

    /**
     * Constants only. Slot numbers run from 1 to SLOT_COUNT inclusive, so the last path is
     * "ultimate_vessel_slot_15".
     */
    private VesselSlots() {}
}
