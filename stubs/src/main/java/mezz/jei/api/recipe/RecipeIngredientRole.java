// Stand-in for the host (JEI): what an ingredient does in a recipe view.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
