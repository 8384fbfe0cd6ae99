// Stand-in (stubs/): plain stand-in of NeoForge's ICancellableEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.bus.api;

/** An event whose listeners may cancel it. */
public interface ICancellableEvent {
    /**
     * No setCanceled here, unlike NeoForge, so events cannot be cancelled through this interface.
     */
    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
