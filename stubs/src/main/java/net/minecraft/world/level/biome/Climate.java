// Stand-in for the host (Minecraft): the seeded noise the world generator reads terrain and climate from.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /** A plain terrain: two octaves of value noise for the surface, one for the temperature. */
    public record Sampler(long seed) {
        /** The height of the top solid block of the column. */
        public int surface(int x, int z) {
            return 66 + (int) Math.round(noise(x, z, 256, 1) * 60 + noise(x, z, 64, 2) * 12);
        }

        /** From -1 (cold) to 1 (hot). */
        public double temperature(int x, int z) {
            return noise(x, z, 512, 3);
        }

        private double noise(int x, int z, int scale, long salt) {
            int cellX = Math.floorDiv(x, scale), cellZ = Math.floorDiv(z, scale);
            double fx = smooth((x - (double) cellX * scale) / scale), fz = smooth((z - (double) cellZ * scale) / scale);
            double north = lerp(fx, corner(cellX, cellZ, salt), corner(cellX + 1, cellZ, salt));
            double south = lerp(fx, corner(cellX, cellZ + 1, salt), corner(cellX + 1, cellZ + 1, salt));
            return lerp(fz, north, south);
        }

        private double corner(int cellX, int cellZ, long salt) {
            long h = seed * 0x9E3779B97F4A7C15L + cellX * 0xC2B2AE3D27D4EB4FL + cellZ * 0x165667B19E3779F9L + salt;
            h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
            h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
            return ((h ^ h >>> 33) >>> 11) * 0x1.0p-52 - 1.0;
        }

        private static double smooth(double t) {
            return t * t * (3 - 2 * t);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }
    }
}
