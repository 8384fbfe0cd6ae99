/*
 * Copies each decoded region entry into TravelerChunkData, one call per entry, in the order the
 * server sent them.
 */
package jj.ultiamte.com.network;

import jj.ultiamte.com.client.TravelerChunkData;

public final class TravelerMapDataClientHandler {

    private TravelerMapDataClientHandler() {}

    public static void handleData(TravelerMapDataPayload payload) {
        for (TravelerMapDataPayload.RegionEntry entry : payload.regions()) {
            TravelerChunkData.setRegionData(
                    entry.regionX(), entry.regionZ(),
                    entry.chunkBits(), entry.chunkMajorityBlocks());
        }
    }
}
