package com.example.immortal_cultivation_mod.block;

import net.minecraft.world.phys.AABB;

/** A ding's basin interior: a frustum around the vertical axis, widening or narrowing from floor to rim. */
public final class DingBasinVolume {
    private final AABB bounds;

    public DingBasinVolume(double floorRadius, double rimRadius, double floor, double rim) {
        double radius = Math.max(floorRadius, rimRadius);
        this.bounds = new AABB(-radius, floor, -radius, radius, rim, radius);
    }

    /** The box enclosing the basin, from the floor up to the rim. */
    public AABB bounds() {
        return bounds;
    }
}
