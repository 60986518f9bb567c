// Stand-in for the host (JEI): the recipe types of JEI's own vanilla categories.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = RecipeType.createFromVanilla(net.minecraft.world.item.crafting.RecipeType.CRAFTING);

    private RecipeTypes() {
    }
}
