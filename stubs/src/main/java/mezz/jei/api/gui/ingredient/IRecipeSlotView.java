// Stand-in for the host (JEI): a laid-out slot as a tooltip callback sees it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
