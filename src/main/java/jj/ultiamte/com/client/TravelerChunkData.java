package jj.ultiamte.com.client;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Client-side cache for Traveler dimension chunk data received from the server.
 */
public class TravelerChunkData {

    private static final ConcurrentMap<Long, RegionData> REGION_CACHE = new ConcurrentHashMap<>();

    /* ---- Per-region cached data ---- */

    private record RegionData(byte[] chunkBits, int[] chunkMajorityBlocks) {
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
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }
}
