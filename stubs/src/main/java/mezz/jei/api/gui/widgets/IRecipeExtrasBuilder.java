// Stand-in for the host (JEI): what a category adds its widgets and texts to.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addAnimatedRecipeFlame(int cookTime);

    IPlaceable<?> addRecipeArrow();

    ITextWidget addText(FormattedText text, int maxWidth, int maxHeight);

    IScrollBoxWidget addScrollBoxWidget(int width, int height, int x, int y);
}
