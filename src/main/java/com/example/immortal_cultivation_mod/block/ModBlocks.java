package com.example.immortal_cultivation_mod.block;

import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("immortal_cultivation_mod");

    private ModBlocks() {
    }
}
