/*
 * Tests CultivationFlightTrail, which keeps timed position samples. sample() adds, skips or resets
 * points and prunes them by count, age and path length. size(), length(), opacity(), points() and
 * hasVisibleSegment() read what is left. Static helpers give a side vector across travel and a
 * colour for each element name.
 */
package com.example.immortal_cultivation_mod.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CultivationFlightTrailTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void trailSamplesPrunesAndFades() {
        CultivationFlightTrail trail = new CultivationFlightTrail();
        // Samples at ticks 0 to 59, 0.5 blocks apart along x.
        for (int tick = 0; tick < 60; tick++) {
            trail.sample(new Vec3(tick * 0.5, 64, 0), tick);
        }
        // 60 samples: the count cap keeps 42, the age limit then those from tick 19 on.
        assertEquals(41, trail.size());
        // Ticks 19 to 59 lie at x=9.5 to 29.5, which is 20 blocks of path.
        assertEquals(20.0, trail.length(), 1.0E-9);
        // A 0.01 move is too small to add, but tick 60 ages out tick 19, leaving ticks 20 to 59.
        trail.sample(new Vec3(29.51, 64, 0), 60);
        assertEquals(40, trail.size(), "standing still adds nothing but still prunes by age");
        // Tick 58 comes before tick 60, so the trail keeps only this sample.
        trail.sample(new Vec3(31, 64, 0), 58);
        assertEquals(1, trail.size(), "time running backwards restarts the trail");
        trail.sample(new Vec3(31, 64, 5), 58);
        trail.sample(new Vec3(31, 64, 0.01), 61);
        assertEquals(1, trail.size(), "a second sample in one tick or no movement adds nothing");
        // The trail now holds (31,64,0) and (31,64,3). Opacity is full at its last tick 62, half
        // at 70 and none at 80.
        trail.sample(new Vec3(31, 64, 3), 62);
        assertEquals(1.0, trail.opacity(62));
        assertEquals(0.5f, trail.opacity(70));
        assertEquals(0.0f, trail.opacity(80));

        Vec3 head = new Vec3(31, 64.5, 3);
        // points() puts a nearby head in place of the newest sample. A head far away is not
        // joined, and the samples come back unchanged.
        assertEquals(List.of(head, new Vec3(31, 64, 0)), trail.points(head));
        assertTrue(trail.hasVisibleSegment(head));
        assertEquals(List.of(new Vec3(31, 64, 3), new Vec3(31, 64, 0)), trail.points(new Vec3(50, 64, 3)));
        // A 14-block jump resets the trail to one sample. A one-sample trail draws no segment and
        // has zero opacity.
        trail.sample(new Vec3(45, 64, 3), 63);
        assertEquals(1, trail.size(), "a jump over ten blocks is never drawn");
        assertFalse(trail.hasVisibleSegment(new Vec3(45, 64, 3)));
        assertEquals(0.0f, trail.opacity(63));
        // A NaN position empties the trail.
        trail.sample(new Vec3(Double.NaN, 0, 0), 64);
        assertEquals(0, trail.size());
    }

    @Test
    void pathLengthIsCappedButKeepsTwoSamples() {
        CultivationFlightTrail trail = new CultivationFlightTrail();
        for (int tick = 0; tick < 10; tick++) {
            // Samples 9 blocks apart at ticks 0 to 9. The path cap keeps the last five, which is
            // four steps and 36 blocks.
            trail.sample(new Vec3(tick * 9.0, 0, 0), tick);
        }
        assertEquals(5, trail.size());
        assertTrue(trail.length() <= CultivationFlightTrail.MAX_LENGTH);
        CultivationFlightTrail jumps = new CultivationFlightTrail();
        // Moves of exactly 10 blocks are not jumps, so all five samples stay.
        jumps.sample(Vec3.ZERO, 0);
        jumps.sample(new Vec3(10, 0, 0), 1);
        jumps.sample(new Vec3(10, 10, 0), 2);
        jumps.sample(new Vec3(20, 10, 0), 3);
        jumps.sample(new Vec3(20, 20, 0), 4);
        assertEquals(5, jumps.size());
    }

    @Test
    void sideIsAUnitVectorAcrossTravel() {
        // Travel along x with a z hint gives that z axis. Straight-up travel with no hint still
        // gives a unit vector at right angles to up, and NaN travel still yields a unit vector.
        Vec3 side = CultivationFlightTrail.side(new Vec3(2, 0, 0), new Vec3(0, 0, 1));
        assertEquals(new Vec3(0, 0, 1), side);
        Vec3 vertical = CultivationFlightTrail.side(new Vec3(0, 3, 0), null);
        assertEquals(1.0, vertical.length(), 1.0E-9);
        assertEquals(0.0, vertical.dot(new Vec3(0, 1, 0)), 1.0E-9);
        assertEquals(1.0, CultivationFlightTrail.side(new Vec3(Double.NaN, 0, 0), new Vec3(0, 0, 1)).length(), 1.0E-9);
    }

    @Test
    void colourFollowsTheElementIncludingLegacyNames() {
        // Each element name maps to a fixed RGB colour; null falls back to the colour of 木.
        assertEquals(0x91E9FF, CultivationFlightTrail.color("冰"));
        assertEquals(0xD898FF, CultivationFlightTrail.color("暗"));
        assertEquals(0xEFFFF0, CultivationFlightTrail.color("光"));
        assertEquals(0xFFAD70, CultivationFlightTrail.color("火阳"));
        assertEquals(0xFFE19A, CultivationFlightTrail.color("土"));
        assertEquals(0x8AFF77, CultivationFlightTrail.color("木"));
        assertEquals(0x8AFF77, CultivationFlightTrail.color(null));
    }
}
