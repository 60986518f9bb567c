// Stand-in for the host (Minecraft): an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    /** The box grown in the direction of the movement, to cover everything swept through. */
    public AABB expandTowards(Vec3 movement) {
        return new AABB(minX + Math.min(0, movement.x), minY + Math.min(0, movement.y), minZ + Math.min(0, movement.z),
                maxX + Math.max(0, movement.x), maxY + Math.max(0, movement.y), maxZ + Math.max(0, movement.z));
    }

    /** Where the segment from-to enters the box, if it does. */
    public java.util.Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] entry = entry(this, from, to);
        return entry == null ? java.util.Optional.empty() : java.util.Optional.of(from.add(to.subtract(from).scale(entry[0])));
    }

    /** The first face of the boxes (relative to pos) that the segment enters, or null. */
    @javax.annotation.Nullable
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, net.minecraft.core.BlockPos pos) {
        double[] best = null;
        for (AABB box : boxes) {
            double[] entry = entry(box.move(new Vec3(pos.getX(), pos.getY(), pos.getZ())), from, to);
            if (entry != null && (best == null || entry[0] < best[0])) best = entry;
        }
        if (best == null) return null;
        Vec3 delta = to.subtract(from);
        double along = best[1] == 0 ? delta.x : best[1] == 1 ? delta.y : delta.z;
        net.minecraft.core.Direction face = best[1] == 0 ? (along > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST)
                : best[1] == 1 ? (along > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP)
                : (along > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH);
        return new BlockHitResult(from.add(delta.scale(best[0])), face, pos, false);
    }

    /** Slab test: {fraction of the segment where it enters, axis entered through (0 x, 1 y, 2 z)}, or null if it does not enter. */
    private static double[] entry(AABB box, Vec3 from, Vec3 to) {
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double[] start = {from.x, from.y, from.z}, delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = 0, exit = 1, axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-9) {
                // Grazing along a face counts as a miss here; Minecraft allows a 1.0E-7 margin at
                // face edges.
                if (start[i] <= min[i] || start[i] >= max[i]) return null;
                continue;
            }
            double a = (min[i] - start[i]) / delta[i], b = (max[i] - start[i]) / delta[i];
            if (Math.min(a, b) > enter) {
                enter = Math.min(a, b);
                axis = i;
            }
            exit = Math.min(exit, Math.max(a, b));
        }
        return axis < 0 || enter > exit ? null : new double[] {enter, axis};
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    public AABB move(Vec3 offset) {
        return new AABB(minX + offset.x, minY + offset.y, minZ + offset.z, maxX + offset.x, maxY + offset.y, maxZ + offset.z);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public AABB intersect(AABB other) {
        return new AABB(Math.max(minX, other.minX), Math.max(minY, other.minY), Math.max(minZ, other.minZ),
                Math.min(maxX, other.maxX), Math.min(maxY, other.maxY), Math.min(maxZ, other.maxZ));
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, where Minecraft uses Double.compare, so here 0.0 equals -0.0 and NaN
        // bounds never match.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        // Mixes only minX, maxY and maxZ, unlike Minecraft, which hashes all six bounds.
        return Double.hashCode(minX) * 31 + Double.hashCode(maxY) * 17 + Double.hashCode(maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
