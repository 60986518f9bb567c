/*
 * Lists the flame kinds, each with a packed RGB colour, and maps each kind to and from a lowercase
 * id used in seed names, translation keys and stored vessel data.
 */
package com.example.immortal_cultivation_mod.flame;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** The kinds of flame; MORTAL is common fire and serves unknown ids. */
public enum FlameKind {
    MORTAL(0xE0702A),
    CRIMSON(0xE8391D),
    EARTH(0xC2762F),
    WOOD(0x4FC46A),
    SOLAR(0xFFD96A),
    NETHER(0x6A3FA8),
    THUNDER(0x8FB7FF),
    DRAGON(0xFF5A1F),
    HEAVENLY(0xD6A8FF);

    private final int color;

    FlameKind(int color) {
        this.color = color;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching is exact on the lowercase id, so "Solar" or a null id falls through to MORTAL
     * instead of throwing.
     */
    public static FlameKind fromId(String id) {
        for (FlameKind kind : values()) {
            if (kind.id().equals(id)) {
                return kind;
            }
        }
        return MORTAL;
    }

    public int color() {
        return color;
    }

    /**
     * Follows declaration order, so reordering the constants changes every index.
     */
    public int modelIndex() {
        return ordinal();
    }

    public Component displayName() {
        return Component.translatable("flame.immortal_cultivation_mod." + id());
    }
}
