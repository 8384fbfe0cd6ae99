/*
 * Sends chunk map data for whole regions from server to client. Each RegionEntry is written as two
 * int region coordinates, a fixed 128-byte chunk bitmap, and a VarInt count followed by that many
 * int block ids. The payload puts a VarInt region count before its list of entries. Decoding
 * checks each count against the bytes still readable before it allocates anything, and handle
 * passes the decoded list to TravelerMapDataClientHandler on the main thread.
 */
package jj.ultiamte.com.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 리전 단위의 청크 지도 데이터를 전송하는 패킷 (Server → Client).
 */
public record TravelerMapDataPayload(List<RegionEntry> regions) implements CustomPacketPayload {

    /**
     * chunkBits must be exactly 128 bytes long. encode writes the whole array, but decode always
     * reads back 128, so any other length would shift every field that follows.
     */
    public record RegionEntry(int regionX, int regionZ, byte[] chunkBits, int[] chunkMajorityBlocks) {

        public static final StreamCodec<ByteBuf, RegionEntry> CODEC = new StreamCodec<>() {
            @Override
            public RegionEntry decode(ByteBuf buf) {
                int rx = buf.readInt();
                int rz = buf.readInt();
                // There is no length prefix for the bitmap, so decode relies on the fixed size the
                // writer uses.
                byte[] bits = new byte[128];
                buf.readBytes(bits);
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                // Each id takes Integer.BYTES (4) bytes, so a count that the remaining data can't
                // supply is rejected before the array is allocated. For example, with 40 bytes
                // left a count of 10 passes and 11 throws. A negative count also throws.
                if (count < 0 || count > buf.readableBytes() / Integer.BYTES) {
                    throw new DecoderException("Invalid block id count: " + count);
                }
                int[] blockIds = new int[count];
                for (int i = 0; i < count; i++) {
                    blockIds[i] = buf.readInt();
                }
                return new RegionEntry(rx, rz, bits, blockIds);
            }

            @Override
            public void encode(ByteBuf buf, RegionEntry entry) {
                buf.writeInt(entry.regionX);
                buf.writeInt(entry.regionZ);
                buf.writeBytes(entry.chunkBits);
                int[] blockIds = entry.chunkMajorityBlocks;
                ByteBufCodecs.VAR_INT.encode(buf, blockIds.length);
                for (int id : blockIds) {
                    buf.writeInt(id);
                }
            }
        };
    }

    public static final Type<TravelerMapDataPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "traveler_map_data"));

    public static final StreamCodec<ByteBuf, TravelerMapDataPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TravelerMapDataPayload decode(ByteBuf buf) {
            int count = ByteBufCodecs.VAR_INT.decode(buf);
            // Comparing against raw readable bytes limits the list's initial capacity. Each entry
            // needs at least 137 bytes (two ints, 128 bitmap bytes and a one-byte VarInt), so a
            // count that passes can still run out of data, and that then fails inside the entry
            // decode.
            if (count < 0 || count > buf.readableBytes()) {
                throw new DecoderException("Invalid region count: " + count);
            }
            List<RegionEntry> regions = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                regions.add(RegionEntry.CODEC.decode(buf));
            }
            return new TravelerMapDataPayload(regions);
        }

        @Override
        public void encode(ByteBuf buf, TravelerMapDataPayload payload) {
            List<RegionEntry> regions = payload.regions();
            // The count goes first because decode reads it to know how many entries to expect.
            ByteBufCodecs.VAR_INT.encode(buf, regions.size());
            for (RegionEntry entry : regions) {
                RegionEntry.CODEC.encode(buf, entry);
            }
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TravelerMapDataPayload payload, IPayloadContext context) {
        // The payload is applied on the main thread, not on the network thread that decoded it.
        context.enqueueWork(() -> TravelerMapDataClientHandler.handleData(payload));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("ultimateultimateaddon");
        registrar.playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> handle(payload, context));
    }
}
