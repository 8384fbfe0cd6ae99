// Stand-in (stubs/): plain stand-in of FML's FMLCommonSetupEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.fml.event.lifecycle;

/** Mod-bus event fired after registration, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
