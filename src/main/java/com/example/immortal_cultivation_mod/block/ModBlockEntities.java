/*
 * Registers the mod's two block entity types, each tied to its entity's constructor and the blocks
 * allowed to carry it.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "immortal_cultivation_mod");

    /**
     * The valid blocks are read from ModBlocks only when this supplier runs at registration, so
     * all realm scroll blocks must be registered by then.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeoRockBlockEntity>> GEO_ROCK =
            BLOCK_ENTITY_TYPES.register("geo_rock", () -> BlockEntityType.Builder.of(GeoRockBlockEntity::new,
                    ModBlocks.REALM_SPELL_SCROLLS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));
    /**
     * Bound only to the restriction table block; RestrictionTableBlockEntity fetches this holder
     * in its constructor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RestrictionTableBlockEntity>> RESTRICTION_TABLE =
            BLOCK_ENTITY_TYPES.register("restriction_table", () -> BlockEntityType.Builder.of(RestrictionTableBlockEntity::new,
                    ModBlocks.RESTRICTION_TABLE.get()).build(null));

    private ModBlockEntities() {
    }
}
