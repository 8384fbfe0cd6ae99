/*
 * Checks the traveler-map payload codecs. A two-region payload must decode to equal fields and use
 * up the buffer exactly. The open payload must encode to zero bytes. Hand-written buffers with bad
 * counts or cut-off data must make decoding throw DecoderException.
 */
package jj.ultiamte.com.network;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class TravelerMapPayloadTest {

    static FriendlyByteBuf buf(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buf);
        return buf;
    }

    @Test
    void codecsRoundTrip() {
        // Setting the first and last of the 128 bytes checks both ends of the bit array. The block
        // value 70000 is above 65535, so values wider than two bytes are round-tripped too.
        byte[] bits = new byte[128];
        bits[0] = 6;
        bits[127] = (byte) 0x80;
        TravelerMapDataPayload sent = new TravelerMapDataPayload(List.of(
                new TravelerMapDataPayload.RegionEntry(-1, 64, bits, new int[] {4, 0, 70000}),
                new TravelerMapDataPayload.RegionEntry(0, 0, new byte[128], new int[0])));
        FriendlyByteBuf buf = buf(b -> TravelerMapDataPayload.STREAM_CODEC.encode(b, sent));
        TravelerMapDataPayload got = TravelerMapDataPayload.STREAM_CODEC.decode(buf);
        // No bytes left over means the decoder read exactly what the encoder wrote.
        assertEquals(0, buf.readableBytes());
        assertEquals(2, got.regions().size());
        for (int i = 0; i < 2; i++) {
            var a = sent.regions().get(i);
            var b = got.regions().get(i);
            assertEquals(a.regionX(), b.regionX());
            assertEquals(a.regionZ(), b.regionZ());
            assertArrayEquals(a.chunkBits(), b.chunkBits());
            assertArrayEquals(a.chunkMajorityBlocks(), b.chunkMajorityBlocks());
        }
        FriendlyByteBuf open = buf(b -> OpenTravelerMapPayload.STREAM_CODEC.encode(b, new OpenTravelerMapPayload()));
        // The open payload carries no data, so it encodes to nothing and decodes to an equal
        // instance.
        assertEquals(0, open.readableBytes());
        assertEquals(new OpenTravelerMapPayload(), OpenTravelerMapPayload.STREAM_CODEC.decode(open));
    }

    @Test
    void decoderRejectsBadCounts() {
        // Writes a region count of 1 and then one region's x, z and 128 bit bytes, which stops
        // just before the block count.
        Consumer<FriendlyByteBuf> oneRegionHead = b -> {
            ByteBufCodecs.VAR_INT.encode(b, 1);
            b.writeInt(0).writeInt(0).writeBytes(new byte[128]);
        };
        // Bad inputs are a negative region count, a region count of 1000, a negative block count,
        // and a block count of 2 followed by only one int and a stray byte.
        List<Consumer<FriendlyByteBuf>> bad = List.of(
                b -> ByteBufCodecs.VAR_INT.encode(b, -1),
                b -> ByteBufCodecs.VAR_INT.encode(b, 1000),
                oneRegionHead.andThen(b -> ByteBufCodecs.VAR_INT.encode(b, -1)),
                oneRegionHead.andThen(b -> {
                    ByteBufCodecs.VAR_INT.encode(b, 2);
                    b.writeInt(5).writeByte(0);
                }));
        for (Consumer<FriendlyByteBuf> writer : bad) {
            assertThrows(DecoderException.class, () -> TravelerMapDataPayload.STREAM_CODEC.decode(buf(writer)));
        }
    }
}
