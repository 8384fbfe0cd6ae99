/*
 * Clears the client's cached chunk data, then opens the traveler map screen, but only if a world
 * is loaded.
 */
package jj.ultiamte.com.network;

import jj.ultiamte.com.client.TravelerChunkData;
import jj.ultiamte.com.client.TravelerMapScreen;

import net.minecraft.client.Minecraft;

public final class OpenTravelerMapClientHandler {

    private OpenTravelerMapClientHandler() {}

    public static void openMap() {
        TravelerChunkData.clearCache();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            mc.setScreen(new TravelerMapScreen(mc.level));
        }
    }
}
