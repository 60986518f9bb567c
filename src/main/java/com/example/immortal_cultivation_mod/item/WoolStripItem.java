package com.example.immortal_cultivation_mod.item;

import net.minecraft.world.item.Item;

/** A strip of wool of one colour, cut from a wool block with shears. */
public class WoolStripItem extends Item {
    public WoolStripItem(Properties properties) {
        super(properties);
    }
}
