package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.flame.FlameCraterShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Terrain destruction shared by spells and beasts. */
public final class SpellDestruction {
    private SpellDestruction() {
    }

    /**
     * Breaks the blocks in the box that the filter admits, nearest to the origin first, up to the budget. Air and
     * unbreakable blocks (negative hardness) are skipped, and so are blocks harder than the limit. Each broken
     * block is reported to the listener when one is given. Returns how many broke.
     */
    public static int area(ServerLevel level, Entity source, AABB box, Vec3 origin, int maximumBlocks,
                           float hardnessLimit, Predicate<BlockPos> filter, @Nullable BiConsumer<BlockPos, BlockState> broken) {
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed((int) Math.floor(box.minX), (int) Math.floor(box.minY),
                (int) Math.floor(box.minZ), (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            float hardness = state.getDestroySpeed(level, pos);
            if (!state.isAir() && hardness >= 0 && hardness <= hardnessLimit && filter.test(pos)) candidates.add(pos);
        }
        candidates.sort(Comparator.comparingDouble(pos -> Vec3.atCenterOf(pos).distanceToSqr(origin)));
        int count = 0;
        for (BlockPos pos : candidates) {
            if (count >= maximumBlocks) break;
            BlockState state = level.getBlockState(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            if (broken != null) broken.accept(pos, state);
            count++;
        }
        return count;
    }

    /**
     * Whether the block lies in the ellipsoid with the given radii around the centre, its edge broken up: the
     * inner 80% always counts, the outer shell by a per-block roll fixed by the seed.
     */
    public static boolean fractured(BlockPos pos, Vec3 center, double horizontal, double vertical, long seed) {
        Vec3 offset = Vec3.atCenterOf(pos).subtract(center);
        double distance = Math.sqrt((offset.x * offset.x + offset.z * offset.z) / (horizontal * horizontal)
                + offset.y * offset.y / (vertical * vertical));
        double roll = (FlameCraterShape.mix(seed ^ pos.asLong()) >>> 11) * 0x1.0p-53;
        return distance <= 0.8D + 0.2D * roll;
    }
}
