// Stand-in for the host (Minecraft): the enchantments on a stack, by enchantment id and level.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public record ItemEnchantments(Map<ResourceLocation, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public boolean isEmpty() {
        return levels.isEmpty();
    }
}
