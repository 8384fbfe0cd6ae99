// Stand-in (stubs/): plain stand-in of ManasCore's Changeable for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.network.api.util;

/** A value event listeners may replace. */
public final class Changeable<T> {
    private final T value;

    private Changeable(T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(T value) {
        return new Changeable<>(value);
    }

    public T get() {
        return value;
    }
}
