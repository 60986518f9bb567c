/*
 * Colours and fades scorch coatings. Both the colour variant and the peak opacity hash the seed
 * with the block's 4x4x4 region, so blocks in one region match and the coating forms patches.
 */
package com.example.immortal_cultivation_mod.flame;

import net.minecraft.core.BlockPos;

/** Deterministic scorch styling. */
public final class FlameAftermathStyle {
    /**
     * 600 ticks, which is 30 seconds at 20 ticks a second.
     */
    public static final int DURATION = 30 * 20;

    public static int color(FlameKind kind, BlockPos pos, long seed) {
        int variant = Math.floorMod(FlameCraterShape.mix(seed ^ region(pos)), 3);
        return switch (kind) {
            case CRIMSON -> new int[] {0x62281c, 0xa64021, 0xd7752e}[variant];
            case EARTH -> new int[] {0x54372b, 0x91603a, 0xbd7735}[variant];
            case WOOD -> new int[] {0x254c38, 0x36765b, 0x779e69}[variant];
            case SOLAR -> new int[] {0xa38545, 0xd1ab56, 0xefe0a4}[variant];
            case NETHER -> new int[] {0x281c3f, 0x46305f, 0x6f5487}[variant];
            case THUNDER -> new int[] {0x303349, 0x526182, 0x7892bd}[variant];
            case DRAGON -> new int[] {0x782727, 0xb64629, 0xd09c44}[variant];
            case HEAVENLY -> new int[] {0x655083, 0x9f79bb, 0xd0badd}[variant];
            default -> new int[] {0x302728, 0x51403b, 0x75513b}[variant];
        };
    }

    /**
     * Zero at or below age 8, at or past DURATION, and for non-finite ages. The coating ramps in
     * linearly over ages 8 to 20 and eases out from 400; at age 599 the fade is about 0.00007 of a
     * peak that is at least 0.38.
     */
    public static float opacity(float age, BlockPos pos, long seed) {
        if (!Float.isFinite(age) || age <= 8.0f || age >= DURATION) {
            return 0.0f;
        }
        float appear = Math.clamp((age - 8.0f) / 12.0f, 0.0f, 1.0f);
        float fade = Math.clamp((DURATION - age) / 200.0f, 0.0f, 1.0f);
        fade = fade * fade * (3.0f - 2.0f * fade);
        float limit = 0.38f + (FlameCraterShape.mix(seed ^ region(pos)) >>> 40) * 1.5497207e-8f;
        return limit * appear * fade;
    }

    private static long region(BlockPos pos) {
        int size = FlameAftermathMesh.TILE_SIZE;
        return BlockPos.asLong(Math.floorDiv(pos.getX(), size), Math.floorDiv(pos.getY(), size), Math.floorDiv(pos.getZ(), size));
    }

    private FlameAftermathStyle() {
    }
}
