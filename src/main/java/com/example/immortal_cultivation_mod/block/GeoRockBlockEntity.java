package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the place of a realm spell scroll block's animated model; it keeps no data of its own. */
public class GeoRockBlockEntity extends BlockEntity {
    public GeoRockBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GEO_ROCK.get(), pos, state);
    }
}
