package com.example.immortal_cultivation_mod.flame;

import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the faces of surviving blocks that border the crater's air, one at a time, so a large
 * crater can be spread over several ticks. A block is carved when its centre lies within the
 * column's reach of the impact height; each face is yielded once.
 */
public final class FlameAftermathFaces {
    private static final Direction[] DIRECTIONS = Direction.values();
    private final int minX;
    private final int minZ;
    private final int width;
    private final int[] bottom;
    private final int[] top;
    private int column;
    private int y;
    private int direction;
    private Face next;

    public FlameAftermathFaces(Vec3 center, double radius, long seed) {
        minX = (int) Math.floor(center.x - radius - 0.5);
        minZ = (int) Math.floor(center.z - radius - 0.5);
        width = (int) Math.ceil(center.x + radius - 0.5) - minX + 1;
        int depth = (int) Math.ceil(center.z + radius - 0.5) - minZ + 1;
        bottom = new int[width * depth];
        top = new int[width * depth];
        for (int i = 0; i < bottom.length; i++) {
            double reach = FlameCraterShape.reach(center, new BlockPos(minX + i % width, 0, minZ + i / width), radius, seed);
            // A column outside the footprint gets an empty range.
            bottom[i] = Double.isFinite(reach) ? (int) Math.ceil(center.y - reach - 0.5) : 1;
            top[i] = Double.isFinite(reach) ? (int) Math.floor(center.y + reach - 0.5) : 0;
        }
        y = bottom[0];
        advance();
    }

    public boolean hasNext() {
        return next != null;
    }

    public Face next() {
        Face face = next;
        if (face == null) {
            throw new NoSuchElementException();
        }
        advance();
        return face;
    }

    private boolean removed(int x, int y, int z) {
        int dx = x - minX;
        int dz = z - minZ;
        if (dx < 0 || dx >= width || dz < 0 || dz * width >= bottom.length) {
            return false;
        }
        int i = dx + dz * width;
        return y >= bottom[i] && y <= top[i];
    }

    private void advance() {
        while (column < bottom.length) {
            if (y > top[column]) {
                column++;
                y = column < bottom.length ? bottom[column] : 0;
                direction = 0;
            } else if (direction == DIRECTIONS.length) {
                y++;
                direction = 0;
            } else {
                Direction toward = DIRECTIONS[direction++];
                BlockPos wall = new BlockPos(minX + column % width, y, minZ + column / width).relative(toward);
                if (!removed(wall.getX(), wall.getY(), wall.getZ())) {
                    next = new Face(wall, toward.getOpposite());
                    return;
                }
            }
        }
        next = null;
    }

    /** The face of the block at pos that looks in direction, onto crater air. */
    public record Face(BlockPos pos, Direction direction) {
        public BlockPos exposedNeighbor() {
            return pos.relative(direction);
        }
    }
}
