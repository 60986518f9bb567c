package com.example.immortal_cultivation_mod.config;

import java.util.function.IntSupplier;

import net.minecraft.world.entity.Entity;

/** The kinds of sources that break terrain; breaking runs attributed to its source's category. */
public final class BlockBreakingSettings {
    private BlockBreakingSettings() {
    }

    public enum Category { COMPANIONS }

    /** Runs the breaking of the source in the category and returns how many blocks broke. */
    public static int withSource(Category category, Entity source, IntSupplier breaking) {
        return breaking.getAsInt();
    }
}
