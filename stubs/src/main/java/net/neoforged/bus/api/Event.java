// Stand-in (stubs/): plain stand-in of NeoForge's bus Event for the ultimateultimateaddon host; not the real class.
package net.neoforged.bus.api;

/** Base of every event posted on an {@link IEventBus}. */
public abstract class Event {
    boolean canceled;
}
