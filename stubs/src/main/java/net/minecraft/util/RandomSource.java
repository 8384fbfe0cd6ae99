// Stand-in (stubs/): plain stand-in of Minecraft's RandomSource for the ultimateultimateaddon host; not the real class.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return r.nextInt(bound);
            }

            @Override
            public double nextDouble() {
                return r.nextDouble();
            }
        };
    }
}
