// Stand-in (stubs/): plain stand-in of Minecraft's MobEffectCategory for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    /**
     * Minecraft also has NEUTRAL.
     */
    BENEFICIAL, HARMFUL
}
