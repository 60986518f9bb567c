/*
 * Turns one wool block and one pair of shears into three strips of the wool's colour, and hands
 * the shears back one point more worn. matches and assemble share the woolColor scan.
 * getRemainingItems separately puts the worn shears back in their own slot, so they stay in the
 * grid after the output is taken.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** One wool block and a pair of shears, anywhere in the grid, give three strips of the wool's colour; the shears lose one durability. */
public class WoolStrippingRecipe extends CustomRecipe {
    public WoolStrippingRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Finds the wool block by its vanilla registry name, built from the colour; for example, RED
     * looks up minecraft:red_wool.
     */
    public static Item wool(DyeColor color) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(color.getName() + "_wool"));
    }

    private static Optional<DyeColor> woolColor(CraftingInput input) {
        DyeColor color = null;
        int shears = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(Items.SHEARS)) {
                shears++;
                continue;
            }
            // A second item that is not shears rejects the grid, so only one wool block is
            // allowed.
            if (color != null) {
                return Optional.empty();
            }
            // Tests the stack against the wool block of every dye colour. If none matches, color
            // stays null and the next check rejects the item.
            for (DyeColor candidate : DyeColor.values()) {
                if (stack.is(wool(candidate))) {
                    color = candidate;
                }
            }
            if (color == null) {
                return Optional.empty();
            }
        }
        // Exactly one pair of shears is required. A grid with only shears, or with two pairs,
        // gives empty.
        return shears == 1 ? Optional.ofNullable(color) : Optional.empty();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return woolColor(input).isPresent();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return woolColor(input).map(color -> new ItemStack(ModItems.woolStrip(color), 3)).orElse(ItemStack.EMPTY);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot starts empty, so the used wool leaves nothing behind.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            // Shears are not returned when one more point of damage would reach their maximum, so
            // they break with this craft. Example: with a maximum of 238 and damage 237, the sum
            // 238 is not below 238, so the slot stays empty.
            if (stack.is(Items.SHEARS) && stack.getDamageValue() + 1 < stack.getMaxDamage()) {
                // Copies a single pair, so a stack count above one is not carried into the
                // remainder.
                ItemStack shears = stack.copyWithCount(1);
                shears.setDamageValue(stack.getDamageValue() + 1);
                remaining.set(i, shears);
            }
        }
        return remaining;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.WOOL_STRIPPING.get();
    }
}
