// Stand-in (stubs/): plain stand-in of NeoForge's PayloadRegistrar for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler (read by PacketDistributor). */
public class PayloadRegistrar {
    /** A registered server-to-client payload. */
    public record ClientBound<T extends CustomPacketPayload>(
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, ClientBound<?>> CLIENT_BOUND = new ConcurrentHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CLIENT_BOUND.putIfAbsent(type.id(), new ClientBound<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice (version " + version + ")");
        }
        return this;
    }

    /** The registration of a server-to-client payload id, or null. */
    public static ClientBound<?> clientBound(ResourceLocation id) {
        return CLIENT_BOUND.get(id);
    }
}
