/*
 * Builds recipe-viewer entries for the wool strip recipes, two shapeless views per dye colour: one
 * for cutting wool with shears and one for dyeing a strip. collect walks DyeColor.values() and
 * asks view for each entry. view works out the shown result by running the real recipe's assemble
 * on a sample grid. Each View wraps the real recipe, so its matching and leftover items also go
 * through that recipe.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.WoolStripDyeingRecipe;
import com.example.immortal_cultivation_mod.item.WoolStrippingRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * The wool strip recipes are computed in code, so JEI cannot show them; this builds one shapeless view
 * per colour for cutting and for dyeing, each narrowed to that colour and backed by the real recipe.
 */
public final class WoolStripJeiRecipes {
    private WoolStripJeiRecipes() {
    }

    /**
     * Both real recipes are built once and shared by every view. The MISC category carries through
     * to each view.
     */
    public static List<RecipeHolder<CraftingRecipe>> collect() {
        WoolStrippingRecipe cutting = new WoolStrippingRecipe(CraftingBookCategory.MISC);
        WoolStripDyeingRecipe dyeing = new WoolStripDyeingRecipe(CraftingBookCategory.MISC);
        // The dyeing views accept a strip of any colour; only the dye ingredient fixes which
        // colour the view stands for.
        ItemLike[] strips = Arrays.stream(DyeColor.values()).map(ModItems::woolStrip).toArray(ItemLike[]::new);
        List<RecipeHolder<CraftingRecipe>> views = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) {
            ItemLike wool = WoolStrippingRecipe.wool(color);
            // Ids take the form jei/<kind>/<colour>, so red wool cutting becomes
            // immortal_cultivation_mod:jei/wool_stripping/red and no two entries collide.
            views.add(view("wool_stripping", color, cutting, Ingredient.of(wool), Ingredient.of(Items.SHEARS)));
            views.add(view("wool_strip_dyeing", color, dyeing, Ingredient.of(strips), Ingredient.of(DyeItem.byColor(color))));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot add to or reorder the views.
        return List.copyOf(views);
    }

    /** The view's result is what the real recipe makes from the first item of each ingredient. */
    private static RecipeHolder<CraftingRecipe> view(String kind, DyeColor color, CraftingRecipe real, Ingredient... ingredients) {
        // The sample is the first item listed by each ingredient. For dyeing, that is the first
        // strip in DyeColor order, not a strip of the target colour.
        List<ItemStack> sample = Arrays.stream(ingredients).map(ingredient -> ingredient.getItems()[0]).toList();
        // The grid is one row whose width equals the ingredient count, 2 here, so the real recipe
        // sees wool and shears, or strip and dye, side by side.
        ItemStack result = real.assemble(CraftingInput.of(sample.size(), 1, sample), null);
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jei/" + kind + "/" + color.getName()),
                new View(real, result, NonNullList.of(ingredients)));
    }

    private static final class View extends ShapelessRecipe {
        private final CraftingRecipe real;

        View(CraftingRecipe real, ItemStack result, NonNullList<Ingredient> ingredients) {
            // Every view shares the "wool_strip" group and takes the real recipe's category.
            super("wool_strip", real.category(), result, ingredients);
            this.real = real;
        }

        @Override
        public boolean matches(CraftingInput input, Level level) {
            // Both checks must pass: the shapeless check holds the grid to this view's colour, and
            // the real recipe applies its own rules on top.
            return super.matches(input, level) && real.matches(input, level);
        }

        @Override
        public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
            // Leftovers come from the real recipe, so the view never reports something different
            // from actual crafting.
            return real.getRemainingItems(input);
        }
    }
}
