package com.example.immortal_cultivation_mod.item;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

/** A strip of wool of one colour, cut from a wool block with shears. */
public class WoolStripItem extends Item {
    private final DyeColor color;

    public WoolStripItem(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public DyeColor color() {
        return color;
    }
}
