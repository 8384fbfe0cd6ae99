// Stand-in (stubs/): plain stand-in of NeoForge's Dist for the ultimateultimateaddon host; not the real class.
package net.neoforged.api.distmarker;

/** The physical side a mod class is meant for. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
