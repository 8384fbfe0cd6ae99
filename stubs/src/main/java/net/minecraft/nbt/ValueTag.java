// Stand-in (stubs/): one class standing in for Minecraft's ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag,
// StringTag, ByteArrayTag, IntArrayTag and LongArrayTag in the ultimateultimateaddon host; not the real classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/** A primitive, string or array NBT value (boxed number, String, byte[], int[] or long[]). */
public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    public Object value() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> new ValueTag(id, ((byte[]) value).clone());
            case TAG_INT_ARRAY -> new ValueTag(id, ((int[]) value).clone());
            case TAG_LONG_ARRAY -> new ValueTag(id, ((long[]) value).clone());
            default -> this;
        };
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte((Byte) value);
            case TAG_SHORT -> out.writeShort((Short) value);
            case TAG_INT -> out.writeInt((Integer) value);
            case TAG_LONG -> out.writeLong((Long) value);
            case TAG_FLOAT -> out.writeFloat((Float) value);
            case TAG_DOUBLE -> out.writeDouble((Double) value);
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_BYTE_ARRAY -> {
                byte[] a = (byte[]) value;
                out.writeInt(a.length);
                out.write(a);
            }
            case TAG_INT_ARRAY -> {
                int[] a = (int[]) value;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case TAG_LONG_ARRAY -> {
                long[] a = (long[]) value;
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            default -> throw new IOException("Bad tag id " + id);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value}) + id;
    }

    /**
     * Prints plain Java text, such as 1, [1, 2] or a string in double quotes with no escaping,
     * unlike Minecraft's SNBT form with type suffixes such as 1b or [B;1B,2B].
     */
    @Override
    public String toString() {
        return switch (id) {
            case TAG_STRING -> '"' + value.toString() + '"';
            case TAG_BYTE_ARRAY -> Arrays.toString((byte[]) value);
            case TAG_INT_ARRAY -> Arrays.toString((int[]) value);
            case TAG_LONG_ARRAY -> Arrays.toString((long[]) value);
            default -> value.toString();
        };
    }
}
