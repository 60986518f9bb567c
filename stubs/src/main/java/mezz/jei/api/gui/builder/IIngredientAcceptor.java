// Stand-in for the host (JEI): takes the ingredients of a slot.
package mezz.jei.api.gui.builder;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addItemStacks(List<ItemStack> stacks);

    default THIS addItemStack(ItemStack stack) {
        return addItemStacks(List.of(stack));
    }

    default THIS addItemLike(ItemLike item) {
        return addItemStack(new ItemStack(item));
    }
}
