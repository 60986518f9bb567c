/*
 * Decides which columns a crater removes and how tall the hole is there, by shrinking a circle of
 * the given radius with an edge factor that varies with direction and seed. The same seed always
 * gives the same shape. mix scrambles 64-bit values and feeds both the phase and the smoothed
 * value noise, whose cells are 14% of the radius but at least one block.
 */
package com.example.immortal_cultivation_mod.flame;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Deterministic, impact-specific crater footprint. */
public final class FlameCraterShape {
    public static long seed(UUID identity) {
        return identity.getMostSignificantBits() ^ Long.rotateLeft(identity.getLeastSignificantBits(), 17);
    }

    /**
     * The vertical half-extent of the crater at a column, or {@link Double#NaN} when the column
     * lies outside the irregular footprint.
     */
    public static double reach(Vec3 center, BlockPos column, double radius, long seed) {
        double x = column.getX() + .5 - center.x;
        double z = column.getZ() + .5 - center.z;
        // Turns the top 53 bits into an angle in [0, 2π).
        double phase = (mix(seed) >>> 11) * (0x1.0p-53 * Math.PI * 2.0);
        double angle = Math.atan2(z, x);
        double grain = noise(x / Math.max(1.0, radius * .14), z / Math.max(1.0, radius * .14), seed);
        // Three- and five-lobe waves plus noise, clamped to 0.70..1.0. Since edge is at most 1,
        // reach² is at most r² − d². For example, radius 5, distance 3 and edge 0.9 give sqrt(25 −
        // 11.11) ≈ 3.73.
        double edge = Math.clamp(.870 + .075 * Math.sin(angle * 3 + phase)
                + .055 * Math.sin(angle * 5 - phase * 1.7)
                + .035 * grain, .70, 1.0);
        double remaining = radius * radius - (x * x + z * z) / (edge * edge);
        return remaining < 0 ? Double.NaN : Math.sqrt(remaining);
    }

    public static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private static double noise(double x, double z, long seed) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        double fx = x - ix;
        double fz = z - iz;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = grain(ix, iz, seed);
        double b = grain(ix + 1, iz, seed);
        double c = grain(ix, iz + 1, seed);
        double d = grain(ix + 1, iz + 1, seed);
        return (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
    }

    private static double grain(int x, int z, long seed) {
        // Maps the top 53 bits to [-1, 1).
        return (mix(seed ^ x * 73428767L ^ z * 912931L) >>> 11) * 0x1.0p-52 - 1.0;
    }

    private FlameCraterShape() {
    }
}
