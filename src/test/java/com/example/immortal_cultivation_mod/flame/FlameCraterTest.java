/*
 * Tests the crater a flame carves. FlameCraterShape.reach gives each block column a vertical
 * half-extent around the centre, or a non-finite value when the column is left untouched.
 * FlameAftermathFaces walks the solid faces exposed by that carved volume. FlameAftermathMesh
 * gathers those faces into tiles of TILE_SIZE by TILE_SIZE cells and merges them into quads. The
 * tests rebuild the carved blocks from reach and check the faces and quads against that set.
 */
package com.example.immortal_cultivation_mod.flame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FlameCraterTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void footprintStaysWithinTheRadiusAndDependsOnTheSeed() {
        Vec3 center = new Vec3(0.5, 0.5, 0.5);
        for (int radius : new int[] {3, 15, 60}) {
            int accepted = 0;
            int rejected = 0;
            int changed = 0;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos column = new BlockPos(x, 0, z);
                    // A finite reach must fit the column inside the sphere, x² + z² + reach² ≤
                    // radius², with 1.0E-4 of slack for rounding.
                    double reach = FlameCraterShape.reach(center, column, radius, 71L);
                    if (Double.isFinite(reach)) {
                        accepted++;
                        assertTrue(x * x + z * z + reach * reach <= radius * radius + 1.0E-4);
                    } else if (x * x + z * z < radius * radius) {
                        rejected++;
                    }
                    if (Double.isFinite(reach) != Double.isFinite(FlameCraterShape.reach(center, column, radius, 99L))) {
                        changed++;
                    }
                }
            }
            assertTrue(accepted > 0 && rejected > 0 && changed > 0, "radius " + radius);
        }
        // Column (4, 0, 0) lies beyond radius 3 and must be dropped.
        assertFalse(Double.isFinite(FlameCraterShape.reach(center, new BlockPos(4, 0, 0), 3, 71L)));
    }

    @Test
    void facesCoverEveryExposedCraterFaceOnce() {
        for (Vec3 center : new Vec3[] {new Vec3(0.5, 20.5, 0.5), new Vec3(-7.83, 20.81, 3.93)}) {
            int radius = 5;
            Set<BlockPos> removed = new HashSet<>();
            for (int x = -15; x <= 15; x++) {
                for (int z = -15; z <= 15; z++) {
                    double reach = FlameCraterShape.reach(center, new BlockPos(x, 0, z), radius, 71L);
                    if (Double.isFinite(reach)) {
                        // Takes the blocks whose centre y + 0.5 lies within reach of center.y; for
                        // center.y 20.5 and reach 2 the range runs from ceil(18) to floor(22), so
                        // blocks 18 to 22.
                        for (int y = (int) Math.ceil(center.y - reach - 0.5); y <= Math.floor(center.y + reach - 0.5); y++) {
                            removed.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
            Set<FlameAftermathFaces.Face> expected = new HashSet<>();
            for (BlockPos air : removed) {
                for (Direction direction : Direction.values()) {
                    if (!removed.contains(air.relative(direction))) {
                        // Each solid block beside a removed one gets one face, turned back toward
                        // the air, which is what the iterator must yield.
                        expected.add(new FlameAftermathFaces.Face(air.relative(direction), direction.getOpposite()));
                    }
                }
            }
            Set<FlameAftermathFaces.Face> actual = new HashSet<>();
            EnumSet<Direction> directions = EnumSet.noneOf(Direction.class);
            FlameAftermathFaces faces = new FlameAftermathFaces(center, radius, 71L);
            while (faces.hasNext()) {
                FlameAftermathFaces.Face face = faces.next();
                // Each face is yielded once and sits on a kept block whose exposedNeighbor was
                // removed; across the crater all six directions must occur.
                assertTrue(actual.add(face), "each face once");
                assertTrue(!removed.contains(face.pos()) && removed.contains(face.exposedNeighbor()));
                directions.add(face.direction());
            }
            assertEquals(expected, actual);
            assertEquals(6, directions.size());
        }
        // A 0.2 radius at the origin carves nothing, so there are no faces.
        FlameAftermathFaces outside = new FlameAftermathFaces(Vec3.ZERO, 0.2, 71L);
        assertFalse(outside.hasNext());
    }

    @Test
    void meshMergesCoplanarFacesAndKeepsEveryFaceOnce() {
        // An off-grid centre with radius 20 gives many faces spread over several tiles.
        FlameAftermathFaces faces = new FlameAftermathFaces(new Vec3(-0.17, 20.81, -0.93), 20, 71L);
        FlameAftermathMesh mesh = new FlameAftermathMesh();
        Set<FlameAftermathFaces.Face> expected = new HashSet<>();
        Set<FlameAftermathMesh.Tile> tiles = new HashSet<>();
        while (faces.hasNext()) {
            FlameAftermathFaces.Face face = faces.next();
            expected.add(face);
            tiles.add(mesh.add(face));
        }
        // Re-adding a face already present must leave faceCount unchanged.
        mesh.add(expected.iterator().next());
        assertEquals(expected.size(), mesh.faceCount(), "a duplicate add is not counted");
        Set<FlameAftermathFaces.Face> covered = new HashSet<>();
        int quads = 0;
        for (FlameAftermathMesh.Tile tile : tiles) {
            for (FlameAftermathMesh.Quad quad : tile.quads()) {
                quads++;
                // Each quad cell maps to a block through tile.position(u + v·TILE_SIZE); no cell
                // may be covered twice, and together the cells must equal the faces added.
                for (int u = quad.u(); u < quad.u() + quad.width(); u++) {
                    for (int v = quad.v(); v < quad.v() + quad.height(); v++) {
                        assertTrue(covered.add(new FlameAftermathFaces.Face(
                                tile.position(u + v * FlameAftermathMesh.TILE_SIZE), tile.direction())), "quads overlap");
                    }
                }
            }
        }
        assertEquals(expected, covered);
        // Fewer quads than faces shows that coplanar faces were merged.
        assertTrue(quads < expected.size());
    }

    @Test
    void removingACellSplitsTheTileAroundTheHole() {
        for (Direction direction : Direction.values()) {
            FlameAftermathMesh mesh = new FlameAftermathMesh();
            FlameAftermathMesh.Tile tile = null;
            for (int u = 0; u < FlameAftermathMesh.TILE_SIZE; u++) {
                for (int v = 0; v < FlameAftermathMesh.TILE_SIZE; v++) {
                    // Fills one whole tile for each direction, laying u and v along the two axes
                    // perpendicular to that direction.
                    tile = mesh.add(new FlameAftermathFaces.Face(switch (direction.getAxis()) {
                        case X -> new BlockPos(0, v, u);
                        case Y -> new BlockPos(u, 0, v);
                        case Z -> new BlockPos(u, v, 0);
                    }, direction));
                }
            }
            assertEquals(1, tile.quads().size());
            // With a 4-wide tile, index 5 is u 1, v 1, an interior cell, so the 15 remaining cells
            // cannot form one rectangle and must be split into several quads that skip it.
            tile.remove(5);
            int cells = 0;
            for (FlameAftermathMesh.Quad quad : tile.quads()) {
                for (int u = quad.u(); u < quad.u() + quad.width(); u++) {
                    for (int v = quad.v(); v < quad.v() + quad.height(); v++) {
                        assertTrue(u + v * FlameAftermathMesh.TILE_SIZE != 5);
                        cells++;
                    }
                }
            }
            assertEquals(15, cells);
        }
    }
}
