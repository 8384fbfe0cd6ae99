// Stand-in (stubs/): plain stand-in of Minecraft's StreamCodec for the ultimateultimateaddon host; not the real class.
package net.minecraft.network.codec;

/** Reads and writes values of V on buffers of B. */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** Writes nothing and always reads the given value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return value;
            }

            @Override
            public void encode(B buf, V v) {
                if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        };
    }
}
