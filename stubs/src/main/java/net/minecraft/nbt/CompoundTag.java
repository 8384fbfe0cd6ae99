// Stand-in (stubs/): plain stand-in of Minecraft's CompoundTag for the ultimateultimateaddon host; not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named NBT values; getters give 0 / "" / empty values for missing or mistyped keys, as the real one does. */
public class CompoundTag implements Tag {
    /**
     * A LinkedHashMap keeps insertion order for write, getAllKeys and toString, while Minecraft's
     * CompoundTag keeps a HashMap, whose order is not defined.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putByte(String key, byte v) {
        tags.put(key, new ValueTag(TAG_BYTE, v));
    }

    public void putInt(String key, int v) {
        tags.put(key, new ValueTag(TAG_INT, v));
    }

    public void putLong(String key, long v) {
        tags.put(key, new ValueTag(TAG_LONG, v));
    }

    public void putFloat(String key, float v) {
        tags.put(key, new ValueTag(TAG_FLOAT, v));
    }

    public void putDouble(String key, double v) {
        tags.put(key, new ValueTag(TAG_DOUBLE, v));
    }

    public void putString(String key, String v) {
        tags.put(key, new ValueTag(TAG_STRING, v));
    }

    public void putBoolean(String key, boolean v) {
        putByte(key, (byte) (v ? 1 : 0));
    }

    public void putIntArray(String key, int[] v) {
        tags.put(key, new ValueTag(TAG_INT_ARRAY, v));
    }

    public void putLongArray(String key, long[] v) {
        tags.put(key, new ValueTag(TAG_LONG_ARRAY, v));
    }

    /** Stored as an int array of four, like the real game. */
    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits();
        long l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private Number number(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? (Number) ((ValueTag) tags.get(key)).value() : 0;
    }

    private Object value(String key, int type, Object fallback) {
        return contains(key, type) ? ((ValueTag) tags.get(key)).value() : fallback;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return (String) value(key, TAG_STRING, "");
    }

    public int[] getIntArray(String key) {
        return (int[]) value(key, TAG_INT_ARRAY, new int[0]);
    }

    public long[] getLongArray(String key) {
        return (long[]) value(key, TAG_LONG_ARRAY, new long[0]);
    }

    public boolean hasUUID(String key) {
        return contains(key, TAG_INT_ARRAY) && getIntArray(key).length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID int array of length 4 at " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The stored compound, or a new detached empty one. */
    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** The stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (contains(key, TAG_LIST)) {
            ListTag l = (ListTag) tags.get(key);
            if (l.isEmpty() || l.getElementType() == type) return l;
        }
        return new ListTag();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys come out in insertion order and unquoted, while Minecraft's text form sorts the
        // keys and quotes any key that is not a plain name.
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
