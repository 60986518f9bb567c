package com.example.immortal_cultivation_mod.flame;

import com.example.immortal_cultivation_mod.network.FlameImpactPayload;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Burns out a flame's crater and tells the players in the dimension about the impact. */
public final class FlameTerrainDestruction {
    /**
     * Removes every block whose centre lies inside the crater that {@link FlameCraterShape#reach} gives for a new
     * impact, except unbreakable ones; the blocks around it, the floor included, stay as they are. An owner who
     * may not build leaves the terrain untouched, but the impact is still announced.
     */
    public static void destroy(ServerLevel level, @Nullable Entity owner, FlameShotEntity shot, Vec3 center, float radius) {
        UUID impactId = UUID.randomUUID();
        long seed = FlameCraterShape.seed(impactId);
        boolean mayBuild = !(owner instanceof Player player) || player.getAbilities().mayBuild;
        // The removed block nearest the centre is the struck terrain that the client throws up as debris.
        BlockState struck = Blocks.AIR.defaultBlockState();
        double nearest = Double.MAX_VALUE;
        int extent = (int) Math.ceil(radius);
        for (int x = (int) Math.floor(center.x) - extent; mayBuild && x <= (int) Math.floor(center.x) + extent; x++) {
            for (int z = (int) Math.floor(center.z) - extent; z <= (int) Math.floor(center.z) + extent; z++) {
                BlockPos column = new BlockPos(x, 0, z);
                double reach = FlameCraterShape.reach(center, column, radius, seed);
                if (!Double.isFinite(reach)) {
                    continue;
                }
                // Block y goes when its centre y + 0.5 lies within center.y ± reach.
                for (int y = (int) Math.ceil(center.y - reach - 0.5); y <= (int) Math.floor(center.y + reach - 0.5); y++) {
                    BlockPos pos = column.atY(y);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || level.isOutsideBuildHeight(pos) || state.getDestroySpeed(level, pos) < 0.0F) {
                        continue;
                    }
                    double distance = pos.getCenter().distanceToSqr(center);
                    if (distance < nearest) {
                        nearest = distance;
                        struck = state;
                    }
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Shots leave at full charge.
        PacketDistributor.sendToPlayersInDimension(level, new FlameImpactPayload(
                impactId, level.dimension().location(), center, radius, shot.kind().id(), Block.getId(struck), seed,
                1.0F, !struck.isAir()));
    }

    private FlameTerrainDestruction() {
    }
}
