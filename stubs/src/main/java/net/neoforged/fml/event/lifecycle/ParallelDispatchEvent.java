// Stand-in (stubs/): plain stand-in of FML's ParallelDispatchEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Base of the setup events. */
public abstract class ParallelDispatchEvent extends Event {
}
