// Stand-in (stubs/): plain stand-in of Minecraft's NbtIo for the ultimateultimateaddon host; not the real class.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Binary NBT (big-endian, a named root compound, modified UTF-8 strings), uncompressed. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;
    /**
     * Array and list lengths above 1 << 24 are rejected here; Minecraft's NbtIo has no such
     * element cap and instead charges what it reads to an NbtAccounter size quota.
     */
    private static final int MAX_ARRAY = 1 << 24;

    private NbtIo() {
    }

    /** Reads a named root compound. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got id " + id);
        in.readUTF();
        return (CompoundTag) readPayload(in, id, 0);
    }

    /** Writes the tag as a root compound with an empty name. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads a file written by {@link #write(CompoundTag, Path)}; null when the file does not exist. */
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
            return read((DataInput) new DataInputStream(in));
        }
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(file))) {
            write(tag, (DataOutput) new DataOutputStream(out));
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > MAX_ARRAY) throw new IOException("Bad NBT length " + n);
        return n;
    }

    private static Tag readPayload(DataInput in, byte id, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
        switch (id) {
            case Tag.TAG_BYTE: return new ValueTag(id, in.readByte());
            case Tag.TAG_SHORT: return new ValueTag(id, in.readShort());
            case Tag.TAG_INT: return new ValueTag(id, in.readInt());
            case Tag.TAG_LONG: return new ValueTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new ValueTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new ValueTag(id, in.readDouble());
            case Tag.TAG_STRING: return new ValueTag(id, in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ValueTag(id, a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ValueTag(id, a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new ValueTag(id, a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = length(in);
                if (type == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, type, depth + 1));
                list.setElementType(type);
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    c.put(in.readUTF(), readPayload(in, t, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Invalid NBT tag id " + id);
        }
    }
}
