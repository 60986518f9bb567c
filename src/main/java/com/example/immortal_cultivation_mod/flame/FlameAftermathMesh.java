/*
 * Groups faces into 4x4 tiles keyed by direction, the plane coordinate along that direction's
 * axis, and the tile's column and row within the plane; each tile keeps a 16-bit mask of filled
 * cells. add sets a bit, Tile.remove clears one, and Tile.quads merges the mask into rectangles,
 * caching them until the next change. The face counter is shared by all tiles and changes only
 * through add and remove.
 */
package com.example.immortal_cultivation_mod.flame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stores every exposed crater face and returns greedy-merged flat tint quads. */
public final class FlameAftermathMesh {
    public static final int TILE_SIZE = 4;
    public static final int MAX_FACES = 1 << 18;

    private final Map<Key, Tile> tiles = new HashMap<>();
    private int faces;

    public Tile add(FlameAftermathFaces.Face face) {
        Direction direction = face.direction();
        BlockPos pos = face.pos();
        // The face's own axis picks the plane; the other two axes become u and v, and floorDiv
        // puts -1 into tile -1 rather than tile 0.
        int plane = switch (direction.getAxis()) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
        Key key = new Key(direction, plane, Math.floorDiv(u(direction, pos), TILE_SIZE),
                Math.floorDiv(v(direction, pos), TILE_SIZE));
        Tile tile = tiles.computeIfAbsent(key, Tile::new);
        // Setting a bit that is already set leaves the count unchanged, so adding a duplicate face
        // is harmless.
        int bit = 1 << tile.index(pos);
        if ((tile.cells & bit) == 0) {
            tile.cells |= bit;
            tile.dirty = true;
            faces++;
        }
        return tile;
    }

    public int faceCount() {
        return faces;
    }

    /**
     * X faces use z as u, others use x; v is z for Y faces and y otherwise.
     */
    private static int u(Direction face, BlockPos pos) {
        return face.getAxis() == Direction.Axis.X ? pos.getZ() : pos.getX();
    }

    private static int v(Direction face, BlockPos pos) {
        return face.getAxis() == Direction.Axis.Y ? pos.getZ() : pos.getY();
    }

    private static BlockPos position(Direction face, int plane, int u, int v) {
        return switch (face.getAxis()) {
            case X -> new BlockPos(plane, v, u);
            case Y -> new BlockPos(u, plane, v);
            case Z -> new BlockPos(u, v, plane);
        };
    }

    private record Key(Direction face, int plane, int u, int v) {
    }

    public record Quad(int u, int v, int width, int height) {
    }

    public final class Tile {
        private final Key key;
        private final BlockPos origin;
        private int cells;
        private boolean dirty = true;
        private List<Quad> quads = List.of();

        private Tile(Key key) {
            this.key = key;
            this.origin = FlameAftermathMesh.position(key.face, key.plane, key.u * TILE_SIZE, key.v * TILE_SIZE);
        }

        public BlockPos origin() {
            return origin;
        }

        public Direction direction() {
            return key.face;
        }

        public boolean empty() {
            return cells == 0;
        }

        /**
         * floorMod keeps negative coordinates in 0..3, so x = -1 gives column 3; index = column +
         * row*4.
         */
        public int index(BlockPos pos) {
            return Math.floorMod(u(key.face, pos), TILE_SIZE)
                    + Math.floorMod(v(key.face, pos), TILE_SIZE) * TILE_SIZE;
        }

        public BlockPos position(int index) {
            return FlameAftermathMesh.position(key.face, key.plane, key.u * TILE_SIZE + index % TILE_SIZE,
                    key.v * TILE_SIZE + index / TILE_SIZE);
        }

        public void remove(int index) {
            // Only a face that is there leaves the mesh's count.
            if ((cells & 1 << index) != 0) faces--;
            cells &= ~(1 << index);
            dirty = true;
        }

        /**
         * Greedy merge: take the lowest set bit, grow the width along its row while bits stay set,
         * then grow the height while each next row holds the whole row mask, clear the covered
         * cells and repeat. A full mask gives one 4x4 quad.
         */
        public List<Quad> quads() {
            if (!dirty) {
                return quads;
            }
            ArrayList<Quad> result = new ArrayList<>();
            int remaining = cells;
            while (remaining != 0) {
                int index = Integer.numberOfTrailingZeros(remaining);
                int u = index % TILE_SIZE;
                int v = index / TILE_SIZE;
                int width = 1;
                while (u + width < TILE_SIZE && ((remaining & 1 << index + width) != 0)) {
                    width++;
                }
                // Width ones shifted to column u: width 2 at u 2 gives 0b1100.
                int row = (1 << width) - 1 << u;
                int height = 1;
                while (v + height < TILE_SIZE
                        && (((remaining >>> (v + height) * TILE_SIZE) & row) == row)) {
                    height++;
                }
                for (int y = v; y < v + height; y++) {
                    remaining &= ~(row << y * TILE_SIZE);
                }
                result.add(new Quad(u, v, width, height));
            }
            this.quads = List.copyOf(result);
            this.dirty = false;
            return quads;
        }
    }
}
