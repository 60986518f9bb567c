/*
 * Defines a table block whose outline and collision shape are the same fixed group of boxes, and
 * which owns a RestrictionTableBlockEntity at its position. On the server, using the block with an
 * empty hand opens that entity as a menu for the player. When the block is replaced by a different
 * block, the entity's contents are dropped into the world before normal removal runs. Only
 * server-side levels get a ticker, and it forwards each tick to
 * RestrictionTableBlockEntity.serverTick.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RestrictionTableBlock extends Block implements EntityBlock {
    /**
     * Union of boxes in Block.box units, where 16 spans one block. Several boxes reach negative z,
     * down to about -2.68, so the shape sticks out past the z=0 face of its own cell. optimize()
     * merges the boxes once, and every instance shares the result.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2.825, 0.0, 1.7, 13.175, 1.2, 15.3),
            Block.box(3.125, 1.2, 2.1, 12.875, 1.9, 14.9),
            Block.box(3.65, 1.9, 3.65, 12.35, 3.1, 14.15),
            Block.box(4.5125, 3.1, 4.8, 11.4875, 4.0, 13.0),
            Block.box(5.3375, 4.0, 5.55, 10.6625, 5.1, 12.25),
            Block.box(5.9375, 5.1, 6.0, 10.0625, 8.5, 11.8),
            Block.box(5.525, 8.475, 5.65, 10.475, 9.125, 12.15),
            Block.box(5.075, 9.1, 5.3, 10.925, 10.3, 12.5),
            Block.box(4.7375, 10.25, 6.05, 11.2625, 13.55, 12.75),
            Block.box(4.55, 13.43, 6.0375, 11.2625, 13.65, 12.75),
            Block.box(4.7375, 11.25, 12.75, 11.2625, 13.55, 13.65),
            Block.box(4.7375, 11.25, 14.7, 11.2625, 13.55, 15.8),
            Block.box(7.1375, 11.25, 13.65, 11.2625, 13.55, 14.7),
            Block.box(4.7375, 11.25, 13.65, 6.3125, 13.55, 14.7),
            Block.box(6.3125, 11.25, 13.65, 7.1375, 11.41, 14.7),
            Block.box(5.64383, 10.72568, 1.22321, 10.35617, 13.30669, 2.80535),
            Block.box(6.11139, 10.92843, 0.10893, 9.88861, 13.08289, 1.69107),
            Block.box(6.61531, 11.22974, -1.00536, 9.38468, 12.90358, 0.57678),
            Block.box(7.18108, 11.64946, -2.11964, 8.81892, 12.74518, -0.53750),
            Block.box(7.51056, 11.94393, -2.67679, 8.48944, 12.67123, -2.09465),
            Block.box(4.7375, 10.25, 4.05, 11.2625, 13.55, 6.05),
            Block.box(5.42, 10.69583, 2.3375, 10.58, 13.5, 5.1)
    ).optimize();

    public RestrictionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returning the same shape as getShape makes players collide with exactly the outline they
        // see.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RestrictionTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only on the server, and only if the entity at pos really is a
        // RestrictionTableBlockEntity, so a missing or foreign entity does nothing.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RestrictionTableBlockEntity blockEntity) {
            serverPlayer.openMenu(blockEntity);
        }
        // This result is returned even when no menu opened; the client side reports success so the
        // hand swings.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change to the same block, such as a property update, keeps the contents; only a
        // switch to another block drops them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RestrictionTableBlockEntity blockEntity) {
            Containers.dropContents(level, pos, blockEntity);
            // Comparators next to the block re-read their signal now that the container is gone.
            level.updateNeighbourForOutputSignal(pos, this);
        }
        // The parent call runs last because it removes the block entity, and the drop above needs
        // that entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Returning null on the client means the entity ticks only on the server; the instanceof
        // check is needed because the ticker is typed for any T.
        return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof RestrictionTableBlockEntity restrictionTableBlockEntity) {
                RestrictionTableBlockEntity.serverTick(tickLevel, pos, restrictionTableBlockEntity);
            }
        };
    }
}
