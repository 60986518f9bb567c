package com.example.immortal_cultivation_mod.config;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.IntSupplier;

import net.minecraft.world.entity.Entity;

/** Which kinds of sources may break terrain; a disabled category breaks nothing. */
public final class BlockBreakingSettings {
    private static final Set<Category> DISABLED = EnumSet.noneOf(Category.class);

    private BlockBreakingSettings() {
    }

    public enum Category { COMPANIONS }

    public static void setEnabled(Category category, boolean enabled) {
        if (enabled) DISABLED.remove(category); else DISABLED.add(category);
    }

    /** Runs the breaking of the source in the category and returns how many blocks broke, or 0 when disabled. */
    public static int withSource(Category category, Entity source, IntSupplier breaking) {
        return DISABLED.contains(category) || source.isRemoved() ? 0 : breaking.getAsInt();
    }
}
