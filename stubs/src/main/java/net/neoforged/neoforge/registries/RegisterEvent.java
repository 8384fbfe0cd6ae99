// Stand-in (stubs/): plain stand-in of NeoForge's RegisterEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Mod-bus event in which deferred registers create their entries. */
public class RegisterEvent extends Event {
}
