// Stand-in for the host (Minecraft): what spawn checks read from a server level (or a view of one).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public interface ServerLevelAccessor extends BlockGetter, LevelHeightAccessor {
    ServerLevel getLevel();

    FluidState getFluidState(BlockPos pos);

    Holder<Biome> getBiome(BlockPos pos);

    Difficulty getDifficulty();

    WorldBorder getWorldBorder();

    boolean noCollision(AABB box);

    boolean canSeeSky(BlockPos pos);
}
