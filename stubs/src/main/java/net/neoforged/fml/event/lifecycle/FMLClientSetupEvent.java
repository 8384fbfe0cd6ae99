// Stand-in (stubs/): plain stand-in of FML's FMLClientSetupEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.fml.event.lifecycle;

/** Mod-bus event fired after common setup, on the client. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
