// Stand-in for the host (Minecraft): the serializer of a special recipe whose data is only its book category.
package net.minecraft.world.item.crafting;

public final class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> factory;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.factory = factory;
    }

    /** Host side: reads a recipe from its data's "category" field, as the recipe manager does. */
    public T read(String category) {
        return factory.create(CraftingBookCategory.valueOf(category.toUpperCase(java.util.Locale.ROOT)));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
