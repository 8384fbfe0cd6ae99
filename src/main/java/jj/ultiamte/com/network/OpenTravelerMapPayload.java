/*
 * An empty server-to-client packet that tells the client to open the traveler map. register binds
 * its type and codec for play-phase delivery. handle then passes the work to
 * OpenTravelerMapClientHandler on the client's main thread.
 */
package jj.ultiamte.com.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 트래블러 맵 화면을 여는 패킷 (Server → Client).
 *
 * 클라이언트 핸들러가 캐시를 비우고 맵 스크린을 연다.
 */
public record OpenTravelerMapPayload() implements CustomPacketPayload {

    public static final Type<OpenTravelerMapPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "open_traveler_map"));

    /**
     * The payload has no fields, so the unit codec writes no bytes and every decode returns this
     * one shared instance.
     */
    public static final StreamCodec<ByteBuf, OpenTravelerMapPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenTravelerMapPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenTravelerMapPayload payload, IPayloadContext context) {
        // enqueueWork moves the screen change off the network thread and onto the client main
        // thread.
        context.enqueueWork(() -> OpenTravelerMapClientHandler.openMap());
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("ultimateultimateaddon");
        registrar.playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> handle(payload, context));
    }
}
