// Stand-in (stubs/): plain stand-in of Minecraft's FriendlyByteBuf for the ultimateultimateaddon host; not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;

/** Game-data reads and writes on a netty buffer: shares the bytes of the wrapped one (own read/write indices). */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING = 32767;

    /**
     * Wraps a duplicate, so its reads and writes leave the source's indices alone; Minecraft's
     * FriendlyByteBuf delegates every call to the source, so there they move the source's own
     * indices.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int v) {
        ByteBufCodecs.VAR_INT.encode(this, v);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    /** UTF-8 bytes prefixed by their VarInt length. */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING) throw new IllegalArgumentException("String too big (" + s.length() + ")");
        writeVarInt(b.length);
        writeBytes(b);
        return this;
    }

    public String readUtf() {
        int n = readVarInt();
        if (n < 0 || n > MAX_STRING * 3 || n > readableBytes()) {
            throw new DecoderException("Bad string length " + n);
        }
        String s = readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > MAX_STRING) throw new DecoderException("String too long (" + s.length() + ")");
        return s;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        String s = readUtf();
        ResourceLocation id = ResourceLocation.tryParse(s);
        if (id == null) throw new DecoderException("Bad resource location " + s);
        return id;
    }

    /** The VarInt size, then each element. */
    public <T> void writeCollection(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T v : values) writer.accept(this, v);
    }

    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new DecoderException("Bad list size " + n);
        List<T> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(reader.apply(this));
        return list;
    }
}
