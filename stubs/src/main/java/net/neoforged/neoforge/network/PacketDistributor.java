// Stand-in (stubs/): plain stand-in of NeoForge's PacketDistributor for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Sends payloads; server and client share one JVM, so a payload to the local player is encoded,
 * decoded and handed to the registered client handler at once. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(player, payload);
        for (CustomPacketPayload p : more) {
            send(player, p);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.ClientBound<?> reg = PayloadRegistrar.clientBound(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        Player local = Minecraft.getInstance().player;
        // Payloads for any player other than the local client's player are silently dropped here,
        // whereas NeoForge sends them over that player's connection.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            deliver(reg, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.ClientBound<T> reg,
                                                                CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            reg.codec().encode(buf, (T) payload);
            T received = reg.codec().decode(buf);
            reg.handler().handle(received, new IPayloadContext() {
                @Override
                public CompletableFuture<Void> enqueueWork(Runnable work) {
                    // Runs the work at once on the calling thread, whereas NeoForge queues it for
                    // the main thread.
                    return CompletableFuture.runAsync(work, Runnable::run);
                }
            });
        } finally {
            buf.release();
        }
    }
}
