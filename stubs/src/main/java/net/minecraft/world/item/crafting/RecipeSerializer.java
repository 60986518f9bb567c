// Stand-in for the host (Minecraft): reads a recipe type's recipes from data.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = new RecipeSerializer<>() {
    };
}
