// Stand-in (stubs/): plain stand-in of Minecraft's SoundEvents for the ultimateultimateaddon host; not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The sounds the mod plays. */
public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP =
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.player.levelup"));

    private SoundEvents() {
    }
}
