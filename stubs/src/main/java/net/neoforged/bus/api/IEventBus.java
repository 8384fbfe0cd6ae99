// Stand-in (stubs/): plain stand-in of NeoForge's IEventBus for the ultimateultimateaddon host; not the real class.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** An event bus: listeners by event class, called in registration order. */
public interface IEventBus {
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of an object (instance methods) or a Class (static methods). */
    void register(Object target);

    /** Calls every listener whose event class is the event's class or one of its superclasses/interfaces. */
    <T extends Event> T post(T event);
}
