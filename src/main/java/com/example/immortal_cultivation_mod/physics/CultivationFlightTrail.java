/*
 * Keeps a bounded, newest-first history of positions for drawing a flight trail. sample records a
 * point only when the position has moved enough, and prune drops points by count, age and total
 * length. points and hasVisibleSegment read the history and substitute a smoothed head for the
 * newest sample when it lies within MAX_STEP of it. opacity fades the trail over 16 ticks after
 * the last recorded movement, and the static helpers test finiteness, pick a sideways direction
 * and map an element name to a colour.
 */
package com.example.immortal_cultivation_mod.physics;

import com.example.immortal_cultivation_mod.attachment.SpiritRoots;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class CultivationFlightTrail {
    /**
     * The limits are a point count, a maximum sample age in ticks, a maximum summed path length,
     * and the largest jump between samples before the trail restarts.
     */
    public static final int MAX_POINTS = 42;
    public static final int LIFETIME = 40;
    public static final double MAX_LENGTH = 42.0;
    public static final double MAX_STEP = 10.0;

    private record Sample(Vec3 position, long tick) {}

    /**
     * The front holds the newest sample and the back the oldest, so pruning removes from the back.
     */
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    /**
     * Long.MIN_VALUE means no movement has been recorded, and opacity then returns 0.
     */
    private long lastMovement = Long.MIN_VALUE;

    public void sample(Vec3 rawPosition, long tick) {
        if (!finite(rawPosition)) {
            clear();
            return;
        }
        Sample newest = samples.peekFirst();
        if (newest != null) {
            // Time running backwards or a jump longer than MAX_STEP clears the history, and the
            // new point then starts a fresh trail.
            if (tick < newest.tick || rawPosition.distanceToSqr(newest.position) > MAX_STEP * MAX_STEP) {
                clear();
            } else if (tick == newest.tick || rawPosition.distanceToSqr(newest.position) < 0.0025) {
                prune(tick);
                return;
            }
        }
        samples.addFirst(new Sample(rawPosition, tick));
        lastMovement = tick;
        prune(tick);
    }

    public void prune(long tick) {
        while (!samples.isEmpty() && (samples.size() > MAX_POINTS || tick - samples.peekLast().tick > LIFETIME)) {
            samples.removeLast();
        }
        // Trimming by length stops at two samples, so a single long segment survives even when it
        // exceeds MAX_LENGTH.
        while (samples.size() > 2 && length() > MAX_LENGTH) {
            samples.removeLast();
        }
    }

    public List<Vec3> points(Vec3 smoothedHead) {
        List<Vec3> output = new ArrayList<>(samples.size() + 1);
        if (samples.isEmpty()) return output;
        boolean connected = connectedTo(smoothedHead);
        boolean first = true;
        for (Sample sample : samples) {
            Vec3 value = first && connected ? smoothedHead : sample.position;
            // Points within 0.01 of the previous output point are dropped.
            if (output.isEmpty() || output.getLast().distanceToSqr(value) > 0.0001) output.add(value);
            first = false;
        }
        return output;
    }

    public boolean connectedTo(Vec3 smoothedHead) {
        Sample newest = samples.peekFirst();
        return newest != null && finite(smoothedHead)
                && smoothedHead.distanceToSqr(newest.position) <= MAX_STEP * MAX_STEP;
    }

    public boolean hasVisibleSegment(Vec3 smoothedHead) {
        Iterator<Sample> iterator = samples.iterator();
        if (!iterator.hasNext()) return false;
        Vec3 head = iterator.next().position;
        if (connectedTo(smoothedHead)) head = smoothedHead;
        // Visible once any older sample lies apart from the head.
        while (iterator.hasNext()) {
            Vec3 current = iterator.next().position;
            if (head.distanceToSqr(current) > 0.0001) return true;
        }
        return false;
    }

    public double length() {
        double total = 0.0;
        Sample previous = null;
        for (Sample sample : samples) {
            if (previous != null) total += previous.position.distanceTo(sample.position);
            previous = sample;
        }
        return total;
    }

    public float opacity(double gameTime) {
        if (samples.size() < 2 || lastMovement == Long.MIN_VALUE) return 0.0F;
        // For example, 8 ticks after the last movement gives 1 - 8/16 = 0.5; after 16 ticks the
        // result is clamped to 0.
        return (float) Mth.clamp(1.0 - (gameTime - lastMovement) / 16.0, 0.0, 1.0);
    }

    public int size() { return samples.size(); }
    public void clear() { samples.clear(); lastMovement = Long.MIN_VALUE; }

    public static boolean finite(Vec3 value) {
        return value != null && Double.isFinite(value.x)
                && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * Returns the camera direction with its along-travel part removed. When the camera is null or
     * nearly parallel to travel, it uses travel crossed with an axis that is not parallel to it.
     * Tiny or invalid movement is treated as travelling along +Z.
     */
    public static Vec3 side(Vec3 movement, Vec3 cameraDirection) {
        Vec3 travel = finite(movement) && movement.lengthSqr() > 1.0e-5
                ? movement.normalize() : new Vec3(0.0, 0.0, 1.0);
        Vec3 view = cameraDirection == null ? Vec3.ZERO
                : cameraDirection.subtract(travel.scale(cameraDirection.dot(travel)));
        if (view.lengthSqr() < 1.0e-4) {
            Vec3 axis = Math.abs(travel.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            view = travel.cross(axis);
        }
        return view.normalize();
    }

    /**
     * The checks run in order and the first match wins; a name matching none of them gets the last
     * colour.
     */
    public static int color(String element) {
        if (SpiritRoots.elementMatches(element, "冰") || SpiritRoots.elementMatches(element, "水")) return 0x91E9FF;
        if (SpiritRoots.elementMatches(element, "雷") || SpiritRoots.elementMatches(element, "阴")) return 0xD898FF;
        if (SpiritRoots.elementMatches(element, "火")) return 0xFFAD70;
        if (SpiritRoots.elementMatches(element, "土")) return 0xFFE19A;
        if (SpiritRoots.elementMatches(element, "金") || SpiritRoots.elementMatches(element, "阳")) return 0xEFFFF0;
        return 0x8AFF77;
    }
}
