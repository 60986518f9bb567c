// Stand-in for the host (Minecraft): the serializer of a special recipe whose data is only its book category.
package net.minecraft.world.item.crafting;

public final class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
