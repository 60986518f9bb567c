/*
 * Game tests for the flame aftermath. They rebuild expected results by brute force from the same
 * centre, radius and seed, then compare them as sets against the faces FlameAftermathFaces yields,
 * the quads FlameAftermathMesh merges them into, the colours and fade of FlameAftermathStyle and
 * the footprint of FlameCraterShape. One test instead runs FlameTerrainDestruction in the live
 * level and inspects the blocks it leaves. Missing, extra or overlapping faces show up as a set
 * mismatch or a repeated add.
 */
package com.example.immortal_cultivation_mod.flame;

import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_flame_aftermath")
@PrefixGameTestTemplate(false)
public final class FlameAftermathGameTests {
    @GameTest(template = "fate_test")
    public static void largestCraterMeshKeepsEveryFaceAndMergesNeighbors(GameTestHelper h) {
        // The off-grid centre with negative fractions makes the radius-60 crater straddle the
        // origin, so the tile math must cope with negative block coordinates.
        Vec3 center = new Vec3(-0.17, 20.81, -0.93);
        FlameAftermathFaces candidates = new FlameAftermathFaces(center, 60, 71L);
        FlameAftermathMesh mesh = new FlameAftermathMesh();
        HashSet<FlameAftermathFaces.Face> expected = new HashSet<>();
        HashSet<FlameAftermathMesh.Tile> tiles = new HashSet<>();
        while (candidates.hasNext()) {
            FlameAftermathFaces.Face face = candidates.next();
            expected.add(face);
            tiles.add(mesh.add(face));
        }

        // The mesh counts a cell only when it is new, so matching the set size means no face was
        // dropped or counted twice.
        h.assertTrue(mesh.faceCount() == expected.size() && expected.size() < FlameAftermathMesh.MAX_FACES,
                "Largest supported crater fits in the cache with no random skips or truncation");
        HashSet<FlameAftermathFaces.Face> actual = new HashSet<>();
        int quads = 0;
        for (FlameAftermathMesh.Tile tile : tiles) {
            for (FlameAftermathMesh.Quad quad : tile.quads()) {
                quads++;
                // Each quad spans width columns along u and height rows along v; cell index u +
                // v*4 maps back to a block through tile.position.
                for (int u = quad.u(); u < quad.u() + quad.width(); u++) {
                    for (int v = quad.v(); v < quad.v() + quad.height(); v++) {
                        FlameAftermathFaces.Face face = new FlameAftermathFaces.Face(
                                tile.position(u + v * FlameAftermathMesh.TILE_SIZE), tile.direction());
                        // HashSet.add returns false on a repeat, so two quads over one cell fail
                        // here.
                        h.assertTrue(actual.add(face), "Merged mesh must never overlap faces");
                    }
                }
            }
        }
        h.assertTrue(actual.equals(expected),
                "Every exposed face survives mesh merging, including negative coordinates");
        // This holds only if some quad spans more than one cell.
        h.assertTrue(quads < expected.size(), "Coplanar neighbors reduce the rendered quad count");
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void tintPatchesMergeAndBlockEditsDoNotBridgeHoles(GameTestHelper h) {
        // Fills one whole 4x4 tile at plane 0 for each direction; the per-axis mapping mirrors the
        // mesh's choice of u and v, so all sixteen cells fall into a single tile.
        for (Direction direction : Direction.values()) {
            FlameAftermathMesh mesh = new FlameAftermathMesh();
            FlameAftermathMesh.Tile tile = null;
            for (int u = 0; u < FlameAftermathMesh.TILE_SIZE; u++) {
                for (int v = 0; v < FlameAftermathMesh.TILE_SIZE; v++) {
                    BlockPos cellPos = switch (direction.getAxis()) {
                        case X -> new BlockPos(0, v, u);
                        case Y -> new BlockPos(u, 0, v);
                        case Z -> new BlockPos(u, v, 0);
                    };
                    tile = mesh.add(new FlameAftermathFaces.Face(cellPos, direction));
                }
            }
            h.assertTrue(tile.quads().size() == 1, "Sixteen coplanar faces share one quad in every direction");
            // Index 5 is u=1, v=1; the merge then gives a 4x1 row, a 1x3 column, a 2x3 block and a
            // 1x2 column, which is 15 cells with none over the hole.
            tile.remove(5);
            int cells = 0;
            for (FlameAftermathMesh.Quad quad : tile.quads()) {
                for (int u = quad.u(); u < quad.u() + quad.width(); u++) {
                    for (int v = quad.v(); v < quad.v() + quad.height(); v++) {
                        h.assertTrue(u + v * FlameAftermathMesh.TILE_SIZE != 5,
                                "Edited block holes must stay untinted");
                        cells++;
                    }
                }
            }
            h.assertTrue(cells == 15, "Removing one cell keeps all remaining coverage");
        }

        for (FlameKind kind : FlameKind.values()) {
            // Origin (-4, 12, 4) lies on a 4-block boundary on each axis, so all 64 offsets share
            // style region (-1, 3, 1) and must match in colour and in opacity at age 100.
            BlockPos origin = new BlockPos(-FlameAftermathMesh.TILE_SIZE, 12, FlameAftermathMesh.TILE_SIZE);
            for (int x = 0; x < FlameAftermathMesh.TILE_SIZE; x++) {
                for (int y = 0; y < FlameAftermathMesh.TILE_SIZE; y++) {
                    for (int z = 0; z < FlameAftermathMesh.TILE_SIZE; z++) {
                        BlockPos pos = origin.offset(x, y, z);
                        h.assertTrue(FlameAftermathStyle.color(kind, pos, 71L)
                                        == FlameAftermathStyle.color(kind, origin, 71L)
                                && FlameAftermathStyle.opacity(100, pos, 71L)
                                        == FlameAftermathStyle.opacity(100, origin, 71L),
                                "Adjacent blocks share a coherent color and opacity patch instead of isolated speckles");
                    }
                }
            }
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void coatingsCoverEveryExposedCraterFaceWithoutDuplicates(GameTestHelper h) {
        // One centre sits on a block centre, the other is shifted off it.
        for (Vec3 center : new Vec3[] {new Vec3(0.5, 20.5, 0.5), new Vec3(0.17, 20.81, 0.93)}) {
            int radius = 5;
            long seed = 71L;
            HashSet<BlockPos> removed = new HashSet<>();
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos column = new BlockPos(x, 0, z);
                    double reach = FlameCraterShape.reach(center, column, radius, seed);
                    if (Double.isFinite(reach)) {
                        // Keeps blocks whose centre y+0.5 lies within reach of the centre height:
                        // centre y 20.5 and reach 3.73 give bottom ceil(16.27) = 17 and top
                        // floor(23.73) = 23.
                        int bottom = (int) Math.ceil(center.y - reach - 0.5);
                        int top = (int) Math.floor(center.y + reach - 0.5);
                        for (int y = bottom; y <= top; y++) {
                            removed.add(column.atY(y));
                        }
                    }
                }
            }

            // Expected set: each side of a kept block that touches removed air, stored on the kept
            // block and pointing toward the air.
            HashSet<FlameAftermathFaces.Face> expected = new HashSet<>();
            for (BlockPos air : removed) {
                for (Direction direction : Direction.values()) {
                    BlockPos wall = air.relative(direction);
                    if (!removed.contains(wall)) {
                        expected.add(new FlameAftermathFaces.Face(wall, direction.getOpposite()));
                    }
                }
            }

            HashSet<FlameAftermathFaces.Face> actual = new HashSet<>();
            EnumSet<Direction> directions = EnumSet.noneOf(Direction.class);
            FlameAftermathFaces faces = new FlameAftermathFaces(center, radius, seed);
            while (faces.hasNext()) {
                FlameAftermathFaces.Face face = faces.next();
                h.assertTrue(actual.add(face), "A face must not receive overlapping tint quads");
                h.assertTrue(!removed.contains(face.pos()) && removed.contains(face.exposedNeighbor()),
                        "Each tint faces crater air and belongs to a surviving block");
                directions.add(face.direction());
            }
            h.assertTrue(actual.equals(expected), "Tint must include every floor, wall, and ceiling face");
            h.assertTrue(directions.size() == 6, "All six face orientations must be supported");
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void everyFlamePreservesOriginalSurvivingCraterFloor(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // A FakePlayer allowed to build serves as the shot's owner; each special kind gets its own
        // site 12 blocks further along x.
        FakePlayer owner = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "flame-aftermath"));
        owner.getAbilities().mayBuild = true;
        int index = 0;
        for (FlameKind kind : FlameKind.values()) {
            if (!kind.special()) {
                continue;
            }
            BlockPos center = h.absolutePos(new BlockPos(index++ * 12, 20, 0));
            BlockPos floor = center.below(4);
            owner.setPos(net.minecraft.world.phys.Vec3.atCenterOf(center));
            // Stone column from the floor, four below the centre, up to the centre, plus bedrock
            // beside the floor.
            for (int y = 0; y <= 4; y++) {
                level.setBlockAndUpdate(floor.above(y), Blocks.STONE.defaultBlockState());
            }
            BlockPos protectedFloor = floor.east();
            level.setBlockAndUpdate(protectedFloor, Blocks.BEDROCK.defaultBlockState());

            FlameShotEntity shot = ModEntities.FLAME_SHOT.get().create(level);
            shot.setOwner(owner);
            shot.setKind(kind);
            // Radius 3 around the centre block's middle: the centre must end up air, the floor 4
            // below must still be the original stone, and the bedrock must remain.
            FlameTerrainDestruction.destroy(level, owner, shot, Vec3.atCenterOf(center), 3);

            h.assertTrue(level.getBlockState(floor).is(Blocks.STONE),
                    "Every flame preserves the original surviving floor instead of replacing it: " + kind);
            h.assertTrue(level.getBlockState(center).isAir(), "Aftermath leaves crater interior empty");
            h.assertTrue(level.getBlockState(protectedFloor).is(Blocks.BEDROCK),
                    "Unbreakable lining is preserved");
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void temporaryColorsHaveVariantsAndExpireWithoutFlickering(GameTestHelper h) {
        for (FlameKind kind : FlameKind.values()) {
            HashSet<Integer> variants = new HashSet<>();
            // Positions stepping (1, 0, 3) cross many 4-block regions, so all three colour
            // variants should turn up.
            for (int i = 0; i < 32; i++) {
                BlockPos pos = new BlockPos(i, 12, i * 3);
                variants.add(FlameAftermathStyle.color(kind, pos, 71L));
                // At age 20 the fade-in is complete, at 599 the eased fade leaves under 0.001, and
                // at DURATION opacity is exactly zero.
                h.assertTrue(FlameAftermathStyle.opacity(20, pos, 71L) > 0.0f
                                && FlameAftermathStyle.opacity(599, pos, 71L) < 0.001
                                && FlameAftermathStyle.opacity(FlameAftermathStyle.DURATION, pos, 71L) == 0.0f,
                        "Coating appears, fades smoothly, and disappears after 30 seconds");
            }
            h.assertTrue(variants.size() == 3, "Each flame has three stable scorch color variants");
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void craterIsIrregularSeededAndAlwaysWithinRealmRadius(GameTestHelper h) {
        // With centre (0.5, 0.5, 0.5) a column's horizontal offset equals its integer x and z, so
        // x*x + z*z matches the distance reach uses.
        Vec3 center = Vec3.atCenterOf(BlockPos.ZERO);
        for (int radius : new int[] {3, 5, 15, 60}) {
            int accepted = 0;
            int rejected = 0;
            int changed = 0;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = new BlockPos(x, 0, z);
                    double reach = FlameCraterShape.reach(center, pos, radius, 71L);
                    double other = FlameCraterShape.reach(center, pos, radius, 99L);
                    if (Double.isFinite(reach)) {
                        accepted++;
                        // Reach is the half-height of the hole, so this keeps its top point inside
                        // the sphere of the radius; the tolerance absorbs rounding.
                        h.assertTrue(x * x + z * z + reach * reach <= radius * radius + 1.0E-4,
                                "Irregular crater cannot destroy blocks beyond its realm radius");
                    } else if (x * x + z * z < radius * radius) {
                        rejected++;
                    }
                    // Counts columns whose inclusion differs between seeds 71 and 99, showing that
                    // the seed shapes the footprint.
                    if (Double.isFinite(reach) != Double.isFinite(other)) {
                        changed++;
                    }
                }
            }
            h.assertTrue(accepted > 0 && rejected > 0 && changed > 0,
                    "Each realm has an uneven, impact-specific footprint, rather than a perfect circle");
        }
        h.succeed();
    }
}
