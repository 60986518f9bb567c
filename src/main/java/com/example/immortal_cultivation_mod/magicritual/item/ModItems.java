/*
 * Registers four plain items and the spirit stone ore's block item under the mod's namespace
 * through a deferred register. ITEMS has to be registered on the mod event bus before these
 * entries exist. Until then, each DeferredItem field holds only its id.
 */
package com.example.immortal_cultivation_mod.magicritual.item;

import com.example.immortal_cultivation_mod.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Items of the magic ritual part of the mod. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("immortal_cultivation_mod");

    public static final DeferredItem<Item> SPIRIT_STONE = ITEMS.registerSimpleItem("spirit_stone");
    public static final DeferredItem<Item> MEDIUM_SPIRIT_STONE = ITEMS.registerSimpleItem("medium_spirit_stone");
    public static final DeferredItem<Item> HIGH_SPIRIT_STONE = ITEMS.registerSimpleItem("high_spirit_stone");
    public static final DeferredItem<Item> SPIRIT_STORAGE_CRYSTAL = ITEMS.registerSimpleItem("spirit_storage_crystal");
    /**
     * The block is looked up inside the factory, when registration runs, so the spirit stone ore
     * block must already be registered by then.
     */
    public static final DeferredItem<BlockItem> SPIRIT_STONE_ORE = ITEMS.registerItem("spirit_stone_ore",
            properties -> new BlockItem(ModBlocks.SPIRIT_STONE_ORE.get(), properties));

    private ModItems() {
    }
}
