// Stand-in (stubs/): plain stand-in of NeoForge's IPayloadContext for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** What a payload handler knows about the packet it handles. */
public interface IPayloadContext {
    /** Runs work on the main thread (the stand-in handles packets on it already, so at once). */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
