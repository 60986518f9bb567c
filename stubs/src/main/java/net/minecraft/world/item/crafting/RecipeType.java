// Stand-in for the host (Minecraft): a kind of recipe, such as crafting.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeType<T extends Recipe<?>>(ResourceLocation id) {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>(ResourceLocation.withDefaultNamespace("crafting"));
}
