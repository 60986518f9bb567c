package com.example.immortal_cultivation_mod.magicritual.item;

import net.neoforged.neoforge.registries.DeferredRegister;

/** Items of the magic ritual part of the mod. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("immortal_cultivation_mod");

    private ModItems() {
    }
}
