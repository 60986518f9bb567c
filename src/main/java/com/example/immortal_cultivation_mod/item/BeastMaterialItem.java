package com.example.immortal_cultivation_mod.item;

import net.minecraft.world.item.Item;

/** A part taken from a realm beast; its drop carries the beast's realm in custom data ("BeastRealm"). */
public class BeastMaterialItem extends Item {
    public BeastMaterialItem(Properties properties) {
        super(properties);
    }
}
