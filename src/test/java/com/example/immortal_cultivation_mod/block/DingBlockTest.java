/*
 * Places each of three ding blocks in a server overworld and checks its collision shape against a
 * table of floor bottom, top and reach, all in pixels, that is sixteenths of a block. Each shape's
 * bounds must match the table, points at mid-height in the centre and near the outer edges must
 * fall inside, and points half a pixel above the top or below the bottom must not. The supports
 * helper converts pixel coordinates to block units and tests them against the shape's boxes.
 */
package com.example.immortal_cultivation_mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

class DingBlockTest {
    /**
     * Divides each coordinate by 16, so 8 px becomes 0.5, and accepts the point if any box from
     * toAabbs contains it.
     */
    private static boolean supports(VoxelShape shape, double xPixels, double yPixels, double zPixels) {
        Vec3 point = new Vec3(xPixels / 16, yPixels / 16, zPixels / 16);
        return shape.toAabbs().stream().anyMatch(box -> box.contains(point));
    }

    @Test
    void eachDingCollidesOnlyWithItsSealedFloor() {
        ModLoader.load(Dist.CLIENT);
        // A fresh server overworld supplies the level where the block is set and its state-based
        // collision shape is read.
        ServerLevel level = new MinecraftServer().overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        // Per ding: floor bottom and top, and how far the floor reaches past the cell, in pixels.
        List<Object[]> dings = List.of(
                new Object[]{ModBlocks.CU_TIE_XIAODING.get(), 5.5125, 6.66, 2.0},
                new Object[]{ModBlocks.QINGTONG_YINHUO_DING.get(), 9.15, 10.25, 4.0},
                new Object[]{ModBlocks.CHI_JIN_SANYANG_DING.get(), 8.8, 10.02, 6.0});
        // The loop leaves the last listed ding, the three-sun one, placed at pos, and the corner
        // check after the loop reads that shape.
        for (Object[] ding : dings) {
            level.setBlockAndUpdate(pos, ((Block) ding[0]).defaultBlockState());
            VoxelShape floor = level.getBlockState(pos).getCollisionShape(level, pos);
            // The floor reaches past the cell by reach toward negative x and positive z; for the
            // bronze ding, reach 4 gives minX -0.25 and maxZ 1.25.
            double bottom = (double) ding[1], top = (double) ding[2], reach = (double) ding[3];
            AABB bounds = floor.bounds();
            assertEquals(bottom / 16, bounds.minY, 1e-9);
            assertEquals(top / 16, bounds.maxY, 1e-9);
            assertEquals(-reach / 16, bounds.minX, 1e-9);
            assertEquals((16 + reach) / 16, bounds.maxZ, 1e-9);
            double y = (bottom + top) / 2;
            // -reach + 0.1 probes 0.1 px inside the outer edge, e.g. -1.9 px for the iron ding's
            // reach of 2.
            assertTrue(supports(floor, 8, y, 8) && supports(floor, 8, y, -reach + 0.1) && supports(floor, -reach + 0.1, y, 8));
            assertFalse(supports(floor, 8, top + 0.5, 8) || supports(floor, 8, bottom - 0.5, 8));
        }
        // The bronze and three-sun floors step in toward their corners; the iron slab is square.
        assertFalse(supports(level.getBlockState(pos).getCollisionShape(level, pos), -5.9, 9.5, -5.9));
        // Back on the iron ding, a probe 0.1 px inside both of its 2 px edges, at 6 px, between
        // its bottom 5.5125 and top 6.66, must hit the slab.
        level.setBlockAndUpdate(pos, ModBlocks.CU_TIE_XIAODING.get().defaultBlockState());
        assertTrue(supports(level.getBlockState(pos).getCollisionShape(level, pos), -1.9, 6, -1.9));
    }
}
