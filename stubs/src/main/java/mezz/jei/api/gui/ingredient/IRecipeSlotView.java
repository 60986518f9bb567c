// Stand-in for the host (JEI): a laid-out slot as a tooltip callback sees it.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    List<ItemStack> getItemStacks();
}
