/*
 * Writes flame geometry as quads into a vertex consumer the caller supplies. beam and sphere
 * compute corner points and pass each one through vertex, which applies the pose and unpacks the
 * colour. The caller chooses the render type and ends the batch; FlameHeatHaze, for example, draws
 * its shells with sphere.
 */
package com.example.immortal_cultivation_mod.client.flame;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Writes flame primitives as position + colour quads. */
public final class FlameVfxRenderer {
    /** One vertex; the colour is 0xRRGGBB and the alpha 0 to 1. */
    public static void vertex(VertexConsumer out, Matrix4f pose, Vec3 p, int color, float alpha) {
        // Unpacks 0xRRGGBB by shifts: 0xFF8000 gives 255, 128, 0, and an alpha of 0.5 becomes 128
        // after rounding.
        out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(
                (color >> 16) & 0xFF,
                (color >> 8) & 0xFF,
                color & 0xFF,
                Math.round(Math.clamp(alpha, 0.0F, 1.0F) * 255.0F)
        );
    }

    /** Two crossed ribbons of the given width along the segment, so the beam shows from every side. */
    public static void beam(VertexConsumer out, Matrix4f pose, Vec3 from, Vec3 to, float width, int color, float alpha) {
        Vec3 along = to.subtract(from).normalize();
        // Normalizing a zero-length segment gives the zero vector, so a squared length under 0.5
        // means from and to coincide and nothing is drawn.
        if (along.lengthSqr() < 0.5) {
            return;
        }
        // Crossing with up gives a horizontal side, but for a vertical beam that cross is zero, so
        // the x axis is used instead.
        Vec3 side = along.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.normalize().scale(width * 0.5);
        // The second offset is perpendicular to both the beam and the first offset, so the two
        // ribbons cross at right angles, each as one four-vertex quad.
        for (Vec3 offset : new Vec3[] {side, along.cross(side)}) {
            vertex(out, pose, from.subtract(offset), color, alpha);
            vertex(out, pose, from.add(offset), color, alpha);
            vertex(out, pose, to.add(offset), color, alpha);
            vertex(out, pose, to.subtract(offset), color, alpha);
        }
    }

    /** A sphere of quads: longitude segments around, latitude bands from pole to pole. */
    public static void sphere(VertexConsumer out, Matrix4f pose, Vec3 center, float radius, int color, float alpha,
                              int longitude, int latitude) {
        // Polar angle runs from 0 to pi across the bands and azimuth from 0 to 2pi across the
        // segments; 12 segments by 6 bands give 72 quads, or 288 vertices.
        for (int band = 0; band < latitude; band++) {
            double top = Math.PI * band / latitude;
            double bottom = Math.PI * (band + 1) / latitude;
            for (int segment = 0; segment < longitude; segment++) {
                double left = Math.PI * 2.0 * segment / longitude;
                double right = Math.PI * 2.0 * (segment + 1) / longitude;
                vertex(out, pose, point(center, radius, top, left), color, alpha);
                vertex(out, pose, point(center, radius, bottom, left), color, alpha);
                vertex(out, pose, point(center, radius, bottom, right), color, alpha);
                vertex(out, pose, point(center, radius, top, right), color, alpha);
            }
        }
    }

    /**
     * y is the polar axis, so a polar angle of 0 is the top pole at center plus radius.
     */
    private static Vec3 point(Vec3 center, float radius, double polar, double azimuth) {
        return center.add(
                Math.sin(polar) * Math.cos(azimuth) * radius,
                Math.cos(polar) * radius,
                Math.sin(polar) * Math.sin(azimuth) * radius
        );
    }

    private FlameVfxRenderer() {
    }
}
