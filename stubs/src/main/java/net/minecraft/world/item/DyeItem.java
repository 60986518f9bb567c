// Stand-in for the host (Minecraft): a dye of one colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lacks the game's dyeing of sheep and signs.
 */
public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
        BY_COLOR.put(dyeColor, this);
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }

    public static DyeItem byColor(DyeColor color) {
        return BY_COLOR.get(color);
    }
}
