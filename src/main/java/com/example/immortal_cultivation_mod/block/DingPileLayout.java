/*
 * Positions the model boxes of item copies inside a round basin. The basin is defined by floor and
 * rim heights, and its radius grows linearly from floorRadius to rimRadius between them. Each
 * place call uses the number of boxes already placed to rotate through four quadrants and to raise
 * a new layer every twelve items. It records the moved box, and bounds merges all recorded boxes
 * after clipping them to the basin volume.
 */
package com.example.immortal_cultivation_mod.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Lays out visible item copies inside a ding model's basin. */
public final class DingPileLayout {
    private static final double GAP = 0.008;
    private final double floorRadius;
    private final double rimRadius;
    private final double floor;
    private final double rim;
    private final DingBasinVolume volume;
    private final List<AABB> placed = new ArrayList<>();

    public DingPileLayout(double floorRadius, double rimRadius, double floor, double rim) {
        this.floorRadius = floorRadius;
        this.rimRadius = rimRadius;
        this.floor = floor;
        this.rim = rim;
        this.volume = new DingBasinVolume(floorRadius, rimRadius, floor, rim);
    }

    public static DingPileLayout forModel(String name, int scale) {
        // Dimensions are in block units times scale. For sanyang at scale 1, floor is 0.63 and the
        // full rim is 1.73, so layoutRim is 0.63 + 1.1 × 0.8 = 1.51.
        boolean iron = "cu_tie_xiaoding".equals(name);
        boolean sanyang = "chi_jin_sanyang_ding".equals(name);
        double floor = (iron ? 0.42 : sanyang ? 0.63 : 0.65) * scale;
        double fullRim = (iron ? 1.05 : sanyang ? 1.73 : 1.33) * scale;
        // Only the lower 80% of the basin height is used for the layout.
        double layoutRim = floor + (fullRim - floor) * 0.8;
        return new DingPileLayout((iron ? 0.51 : sanyang ? 0.72 : 0.58) * scale,
                (iron ? 0.51 : sanyang ? 0.72 : 0.684) * scale, floor, layoutRim);
    }

    public static int visibleCopies(int count) {
        // Shows at most five copies; counts below zero show none.
        return Math.clamp(count, 0, 5);
    }

    public Vec3 place(AABB model, long seed) {
        // A fixed seed gives the same jitter for the same number of boxes already placed.
        RandomSource random = RandomSource.create(seed);
        double footprint = Math.hypot(model.getXsize(), model.getZsize()) / 2.0;
        double maximumBottom = Math.max(floor, rim - model.getYsize() - GAP);
        // The integer division raises a layer only every 12 placements, by at most 0.05 each, and
        // the total lift is capped at 22% of basin depth.
        double layer = Math.min((rim - floor) * 0.22,
                placed.size() / 12 * Math.min(model.getYsize() * 0.2, 0.05));
        double bottom = Math.min(floor + layer, maximumBottom);
        // The narrower of the radii at the box's bottom and top keeps the box inside the slope.
        double radius = Math.min(radiusAt(bottom), radiusAt(Math.min(rim, bottom + model.getYsize())));
        double available = Math.max(0.0, radius * Math.cos(Math.PI / 16.0) - footprint - GAP);
        // Quadrant index size % 4 times 90°, plus up to ±0.35 rad of jitter.
        double angle = (placed.size() % 4) * Math.PI / 2.0 + (random.nextDouble() - 0.5) * 0.7;
        // The offset is 35–95% of the free radius, so boxes never sit exactly at the centre.
        double distance = available * (0.35 + random.nextDouble() * 0.6);
        Vec3 offset = new Vec3(
                Math.cos(angle) * distance - model.getCenter().x,
                bottom - model.minY,
                Math.sin(angle) * distance - model.getCenter().z);
        placed.add(model.move(offset));
        return offset;
    }

    private double radiusAt(double height) {
        return floorRadius + (rimRadius - floorRadius)
                * Math.clamp((height - floor) / (rim - floor), 0.0, 1.0);
    }

    /** The basin's interior volume. */
    public DingBasinVolume volume() {
        return volume;
    }

    public AABB bounds() {
        AABB bounds = new AABB(0.0, floor, 0.0, 0.0, floor, 0.0);
        // The start box is the point (0, floor, 0), so the result always contains that point even
        // when nothing is placed.
        for (AABB item : placed) bounds = bounds.minmax(item.intersect(volume.bounds()));
        return bounds;
    }
}
