/*
 * Recognises a crafting grid that holds one wool strip and one dye, and crafts a single strip in
 * the dye's colour. Both matches and assemble run the same dyeColor scan, so they always agree on
 * the colour. An empty Optional from that scan means no match and an empty result.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** One wool strip of any colour and one dye give a strip of the dye's colour. */
public class WoolStripDyeingRecipe extends CustomRecipe {
    public WoolStripDyeingRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Scans every non-empty slot. Strips are counted, the first dye sets the colour, and any other
     * item ends the scan with no match. A second dye skips the dye branch because dye is already
     * set, so it falls to the else and rejects the grid. Example: strip, red dye and empty slots
     * give red; strip, red dye and blue dye give empty.
     */
    private static Optional<DyeColor> dyeColor(CraftingInput input) {
        DyeColor dye = null;
        int strips = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof WoolStripItem) {
                strips++;
            } else if (stack.getItem() instanceof DyeItem dyeItem && dye == null) {
                dye = dyeItem.getDyeColor();
            } else {
                return Optional.empty();
            }
        }
        // A grid with zero or two strips fails here. ofNullable also turns a strip with no dye
        // into empty.
        return strips == 1 ? Optional.ofNullable(dye) : Optional.empty();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return dyeColor(input).isPresent();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The count is always one, whatever colour the input strip had. A strip that already has
        // the dye's colour still matches and gives the same strip back.
        return dyeColor(input).map(color -> new ItemStack(ModItems.woolStrip(color))).orElse(ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.WOOL_STRIP_DYEING.get();
    }
}
