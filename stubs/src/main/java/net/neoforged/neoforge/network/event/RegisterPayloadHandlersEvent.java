// Stand-in (stubs/): plain stand-in of NeoForge's RegisterPayloadHandlersEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Mod-bus event in which mods register their payload types, codecs and handlers. */
public class RegisterPayloadHandlersEvent extends Event {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
