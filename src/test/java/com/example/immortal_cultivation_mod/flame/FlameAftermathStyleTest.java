/*
 * Tests the colour and opacity FlameAftermathStyle gives a coated block, computed from the kind or
 * age, the position and a seed (always 71 here). Colour must take exactly three regional variants
 * per kind, unique across kinds, and stay constant within a 4-block cube. Opacity must rise to a
 * full value, fade toward zero, and give zero for early, expired or non-finite ages.
 */
package com.example.immortal_cultivation_mod.flame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FlameAftermathStyleTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void everyKindHasThreeRegionalVariantsAndAnOwnPalette() {
        Set<Integer> all = new HashSet<>();
        for (FlameKind kind : FlameKind.values()) {
            Set<Integer> variants = new HashSet<>();
            for (int i = 0; i < 32; i++) {
                // Positions (i, 12, 3i) for i from 0 to 31 must produce exactly three colours per
                // kind, and no colour may repeat between kinds.
                variants.add(FlameAftermathStyle.color(kind, new BlockPos(i, 12, i * 3), 71L));
            }
            assertEquals(3, variants.size(), kind.id());
            all.addAll(variants);
            BlockPos origin = new BlockPos(-4, 12, 4);
            for (int d = 0; d < 64; d++) {
                // d runs 0 to 63 and splits into two bits of x, two bits of y and the rest as z,
                // covering the cube from (-4, 12, 4) to (-1, 15, 7). Every block in it must match
                // the origin's colour and its opacity at age 100.
                BlockPos pos = origin.offset(d & 3, d >> 2 & 3, d >> 4);
                assertEquals(FlameAftermathStyle.color(kind, origin, 71L), FlameAftermathStyle.color(kind, pos, 71L));
                assertEquals(FlameAftermathStyle.opacity(100, origin, 71L), FlameAftermathStyle.opacity(100, pos, 71L));
            }
        }
        assertEquals(3 * FlameKind.values().length, all.size());
        // An unknown id falls back to MORTAL.
        assertEquals(FlameKind.MORTAL, FlameKind.fromId("no_such_flame"));
        assertEquals(FlameKind.NETHER, FlameKind.fromId(FlameKind.NETHER.id()));
    }

    @Test
    void coatingAppearsThenFadesOutByThirtySeconds() {
        for (int i = 0; i < 32; i++) {
            BlockPos pos = new BlockPos(i * 5, -i, i * 3);
            float full = FlameAftermathStyle.opacity(100, pos, 71L);
            // Opacity at age 100 is the full value, in [0.38, 0.64); at 14 it is lower, by 20 it
            // has reached full, and at 599 it is nearly gone.
            assertTrue(full >= 0.38f && full < 0.64f);
            assertTrue(FlameAftermathStyle.opacity(14, pos, 71L) < full && FlameAftermathStyle.opacity(20, pos, 71L) == full);
            assertTrue(FlameAftermathStyle.opacity(599, pos, 71L) < 0.001f);
            // Ages 0 and 8, DURATION, NaN and positive infinity all give exactly zero.
            for (float age : new float[] {0, 8, FlameAftermathStyle.DURATION, Float.NaN, Float.POSITIVE_INFINITY}) {
                assertEquals(0.0f, FlameAftermathStyle.opacity(age, pos, 71L));
            }
        }
    }
}
