package jj.ultiamte.com.client;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Client-side cache for Traveler dimension chunk data received from the server.
 */
public class TravelerChunkData {

    /**
     * Keys are region coordinates packed by packRegionKey. Entries are replaced whole on each
     * update and removed only by clearCache.
     */
    private static final ConcurrentMap<Long, RegionData> REGION_CACHE = new ConcurrentHashMap<>();

    /* ---- Per-region cached data ---- */

    public record RegionData(byte[] chunkBits, int[] chunkMajorityBlocks) {
    }

    /** Read-only view of the cache, keyed by region coordinates packed as (x << 32 | z). */
    public static Map<Long, RegionData> getRegions() {
        // The view reads through to the live map, so it shows later puts and clears without being
        // copied.
        return Collections.unmodifiableMap(REGION_CACHE);
    }

    public static void clearCache() {
        REGION_CACHE.clear();
    }

    /**
     * Stores region data received from the server.
     */
    public static void setRegionData(int regionX, int regionZ, byte[] chunkBits, int[] chunkMajorityBlocks) {
        long key = packRegionKey(regionX, regionZ);
        REGION_CACHE.put(key, new RegionData(chunkBits, chunkMajorityBlocks));
    }

    /**
     * Packs two ints into a single long key. Both ints contribute their full 32 bits.
     */
    private static long packRegionKey(int x, int z) {
        // The mask keeps a negative z from sign-extending over x. For example, (1, -1) packs to
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }
}
