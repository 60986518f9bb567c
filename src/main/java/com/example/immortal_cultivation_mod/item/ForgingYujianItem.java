package com.example.immortal_cultivation_mod.item;

import net.minecraft.world.item.Item;

/** A jade slip that teaches one forging recipe; put into a ding, it names what the ding forges. */
public class ForgingYujianItem extends Item {
    private final String recipeId;

    public ForgingYujianItem(String recipeId, Properties properties) {
        super(properties);
        this.recipeId = recipeId;
    }

    public String recipeId() {
        return recipeId;
    }
}
