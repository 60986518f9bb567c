package com.example.immortal_cultivation_mod.compat.jei;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One acquisition page: where an item comes from, what it yields and under which conditions. */
public record AcquisitionRecipe(ResourceLocation id, Kind kind, Component sourceName, ItemStack sourceIcon,
        ItemStack result, List<Component> details, List<ItemStack> relatedItems) {
    public enum Kind { MOB, BLOCK, CHEST, FLAME }
}
