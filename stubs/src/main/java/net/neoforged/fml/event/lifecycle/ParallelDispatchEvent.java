// Stand-in (stubs/): plain stand-in of FML's ParallelDispatchEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

/** Base of the setup events; the stand-in loads mods on one thread, so queued work runs at once. */
public abstract class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
