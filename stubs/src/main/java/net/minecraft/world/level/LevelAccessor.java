// Stand-in for the host (Minecraft): a world that blocks can be written to.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelHeightAccessor {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
