package com.example.immortal_cultivation_mod.flame;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The flame an impact throws up: an ignition ball and seeded tongues of flame, relative to the impact centre. */
public final class FlameImpactShape {
    public static void emit(FlameKind kind, float age, float radius, long seed, int detail, ChargedFlameShape.Sink out) {
        // The ignition ball swells from a quarter to 70% of the radius over 14 ticks while fading out.
        if (age < 14.0F) {
            float t = age / 14.0F;
            out.core(Vec3.ZERO, radius * (0.25F + 0.45F * t), ChargedFlameShape.coreColor(kind, 1.0F - t), 1.0F - t);
        }
        if (age >= 40.0F) {
            return;
        }
        // Tongues reach their full length in 8 ticks and fade out by 40. The seed gives every frame the same
        // directions; lower detail draws the first half of them.
        float fade = 1.0F - age / 40.0F;
        float grow = Math.min(1.0F, age / 8.0F);
        RandomSource random = RandomSource.create(seed);
        for (int i = 0; i < (detail == 2 ? 16 : 8); i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double rise = 0.2 + random.nextDouble() * 0.8;
            double flat = Math.sqrt(1.0 - rise * rise);
            Vec3 direction = new Vec3(Math.cos(angle) * flat, rise, Math.sin(angle) * flat);
            Vec3 tip = direction.scale(radius * (0.5F + random.nextFloat() * 0.5F) * grow);
            out.line(Vec3.ZERO, tip, 0.05F + radius * 0.06F, kind.color(), fade * 0.8F);
            out.leaf(tip, direction, 0.25F + radius * 0.05F, ChargedFlameShape.coreColor(kind, fade), fade);
        }
    }

    /** Keeps what is drawn inside the sphere of the radius: lines are cut at it, cores and leaves wholly outside are dropped. */
    public static ChargedFlameShape.Sink withinRadius(ChargedFlameShape.Sink out, float radius) {
        return new ChargedFlameShape.Sink() {
            @Override
            public void line(Vec3 from, Vec3 to, float width, int color, float alpha) {
                // Solves |from + t * d| = radius for the part of the segment (t in 0..1) inside the sphere.
                Vec3 d = to.subtract(from);
                double a = d.lengthSqr();
                double b = 2.0 * from.dot(d);
                double c = from.lengthSqr() - (double) radius * radius;
                double discriminant = b * b - 4.0 * a * c;
                if (a < 1.0E-9 || discriminant <= 0.0) {
                    return;
                }
                double root = Math.sqrt(discriminant);
                double low = Math.max(0.0, (-b - root) / (2.0 * a));
                double high = Math.min(1.0, (-b + root) / (2.0 * a));
                if (low < high) {
                    out.line(from.add(d.scale(low)), from.add(d.scale(high)), width, color, alpha);
                }
            }

            @Override
            public void core(Vec3 p, float size, int color, float alpha) {
                if (p.length() - size <= radius) {
                    out.core(p, size, color, alpha);
                }
            }

            @Override
            public void leaf(Vec3 p, Vec3 direction, float size, int color, float alpha) {
                if (p.length() - size <= radius) {
                    out.leaf(p, direction, size, color, alpha);
                }
            }
        };
    }

    private FlameImpactShape() {
    }
}
