/*
 * A block whose collision is the fixed shape given at construction, so whatever lands on it rests
 * on that floor instead of a full cube; each ding in ModBlocks passes its own shape.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ding. What stands on it or is thrown in rests on its model's sealed floor. */
public class DingBlock extends Block {
    private final VoxelShape sealedFloor;

    public DingBlock(VoxelShape sealedFloor, BlockBehaviour.Properties properties) {
        super(properties);
        this.sealedFloor = sealedFloor;
    }

    /**
     * Only collision is replaced; the other shapes keep Block's defaults.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return sealedFloor;
    }
}
