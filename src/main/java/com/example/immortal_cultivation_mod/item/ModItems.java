package com.example.immortal_cultivation_mod.item;

import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("immortal_cultivation_mod");

    private ModItems() {
    }
}
