// Stand-in for the host (Minecraft): a block shape, kept as a list of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        boxes.forEach(b -> action.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ));
    }

    /** Drops boxes inside others and joins pairs that together form one box, until nothing changes. */
    public VoxelShape optimize() {
        // Merges only by comparing boxes in the list, so two partly overlapping boxes that share
        // no two axis ranges stay as two; Minecraft's optimize instead rebuilds the shape from its
        // voxel grid.
        List<AABB> list = new ArrayList<>(boxes);
        boolean changed = true;
        while (changed) {
            changed = false;
            outer:
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (i == j) continue;
                    AABB a = list.get(i), b = list.get(j);
                    AABB joined = contains(a, b) ? a : fuse(a, b);
                    if (joined != null) {
                        list.set(i, joined);
                        list.remove(j);
                        changed = true;
                        break outer;
                    }
                }
            }
        }
        return new VoxelShape(list);
    }

    private static boolean contains(AABB a, AABB b) {
        return a.minX <= b.minX && a.minY <= b.minY && a.minZ <= b.minZ
                && a.maxX >= b.maxX && a.maxY >= b.maxY && a.maxZ >= b.maxZ;
    }

    private static AABB fuse(AABB a, AABB b) {
        boolean x = a.minX == b.minX && a.maxX == b.maxX;
        boolean y = a.minY == b.minY && a.maxY == b.maxY;
        boolean z = a.minZ == b.minZ && a.maxZ == b.maxZ;
        boolean joinX = y && z && a.minX <= b.maxX && b.minX <= a.maxX;
        boolean joinY = x && z && a.minY <= b.maxY && b.minY <= a.maxY;
        boolean joinZ = x && y && a.minZ <= b.maxZ && b.minZ <= a.maxZ;
        return joinX || joinY || joinZ ? a.minmax(b) : null;
    }
}
