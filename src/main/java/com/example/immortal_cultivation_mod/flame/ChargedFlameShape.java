package com.example.immortal_cultivation_mod.flame;

import net.minecraft.world.phys.Vec3;

/** Colours and the primitive sink that flame shapes are emitted into. */
public final class ChargedFlameShape {
    /** Receives the primitives of a flame shape, in coordinates relative to its centre. */
    public interface Sink {
        void line(Vec3 from, Vec3 to, float width, int color, float alpha);

        void core(Vec3 p, float size, int color, float alpha);

        void leaf(Vec3 p, Vec3 direction, float size, int color, float alpha);
    }

    /** Blends two 0xRRGGBB colours channel by channel; t = 0 gives from, t = 1 gives to. */
    public static int mix(int from, int to, float t) {
        t = Math.clamp(t, 0.0F, 1.0F);
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            color |= Math.round(a + (b - a) * t) << shift;
        }
        return color;
    }

    /** The colour of a flame's core: the flame's own colour, whitened as it burns hotter (heat 0 to 1). */
    public static int coreColor(FlameKind kind, float heat) {
        return mix(kind.color(), 0xFFFFFF, 0.15F + 0.55F * Math.clamp(heat, 0.0F, 1.0F));
    }

    private ChargedFlameShape() {
    }
}
