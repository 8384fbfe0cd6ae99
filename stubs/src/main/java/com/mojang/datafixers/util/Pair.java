// Stand-in (stubs/): plain stand-in of DataFixerUpper's Pair for the ultimateultimateaddon host; not the real class.
package com.mojang.datafixers.util;

/** Two values. */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    private Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
