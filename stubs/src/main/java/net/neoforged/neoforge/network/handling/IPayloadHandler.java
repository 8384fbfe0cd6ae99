// Stand-in (stubs/): plain stand-in of NeoForge's IPayloadHandler for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.network.handling;

/** Handles one received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
