// Stand-in (stubs/): plain stand-in of Minecraft's ByteBufCodecs for the ultimateultimateaddon host; not the real class.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

/** Basic codecs. */
public final class ByteBufCodecs {
    /** A 1-5 byte variable-length int (7 bits a byte, low groups first). */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return readVarInt(buf);
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            writeVarInt(buf, value);
        }
    };

    private ByteBufCodecs() {
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            if (!buf.isReadable()) throw new DecoderException("VarInt ends early");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
