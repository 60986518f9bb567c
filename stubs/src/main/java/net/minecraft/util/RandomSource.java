// Stand-in for the host (Minecraft): a seedable random source.
package net.minecraft.util;

import java.util.Random;

/**
 * Lacks many of Minecraft's RandomSource methods, such as nextBoolean, nextGaussian and fork.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    void setSeed(long seed);

    record Simple(Random random) implements RandomSource {
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public void setSeed(long seed) { random.setSeed(seed); }
    }
}
