// Stand-in for the host (Minecraft): something blocks and block entities can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /** Walks the blocks along the ray in order and returns the first collision box face it enters. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        double[] start = {from.x, from.y, from.z};
        double[] step = {delta.x, delta.y, delta.z};
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double[] next = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY
                    : (cell[axis] + (step[axis] > 0 ? 1 : 0) - start[axis]) / step[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = null;
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                BlockHitResult boxHit = clipBox(box.move(Vec3.atLowerCornerOf(pos)), start, step, pos);
                if (boxHit != null && (hit == null || boxHit.getLocation().distanceToSqr(from) < hit.getLocation().distanceToSqr(from))) {
                    hit = boxHit;
                }
            }
            if (hit != null) {
                return hit;
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) {
                return BlockHitResult.miss(context.getTo(), entryFace(axis, -step[axis]), BlockPos.containing(context.getTo()));
            }
            cell[axis] += step[axis] > 0 ? 1 : -1;
            next[axis] += Math.abs(1.0 / step[axis]);
        }
    }

    private static BlockHitResult clipBox(AABB box, double[] start, double[] step, BlockPos pos) {
        double[] low = {box.minX, box.minY, box.minZ};
        double[] high = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0;
        double exit = 1.0;
        int face = -1;
        for (int axis = 0; axis < 3; axis++) {
            if (step[axis] == 0) {
                if (start[axis] < low[axis] || start[axis] > high[axis]) {
                    return null;
                }
                continue;
            }
            double t1 = (low[axis] - start[axis]) / step[axis];
            double t2 = (high[axis] - start[axis]) / step[axis];
            if (Math.min(t1, t2) > enter) {
                enter = Math.min(t1, t2);
                face = axis;
            }
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return null;
            }
        }
        int main = Math.abs(step[0]) >= Math.abs(step[1]) && Math.abs(step[0]) >= Math.abs(step[2]) ? 0 : Math.abs(step[1]) >= Math.abs(step[2]) ? 1 : 2;
        Vec3 at = new Vec3(start[0] + step[0] * enter, start[1] + step[1] * enter, start[2] + step[2] * enter);
        return new BlockHitResult(at, entryFace(face < 0 ? main : face, step[face < 0 ? main : face]), pos, face < 0);
    }

    /** The face a ray moving along the axis with this sign enters through. */
    private static Direction entryFace(int axis, double sign) {
        return switch (axis) {
            case 0 -> sign > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> sign > 0 ? Direction.DOWN : Direction.UP;
            default -> sign > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
