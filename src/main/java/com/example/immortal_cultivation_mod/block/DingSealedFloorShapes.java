/*
 * Builds the collision floor slabs of three ding models, in 1/16-block pixel units that reach past
 * the 0–16 cell. The bronze and sanyang slabs are approximated by seven boxes forming a stepped,
 * symmetric outline. Each shape is merged with optimize.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class DingSealedFloorShapes {
    /** Iron ding's floor slab, y=5.5125..6.66. */
    static VoxelShape iron() {
        return Shapes.or(
                Block.box(-2.0, 5.5125, -2.0, 18.0, 6.66, 18.0)).optimize();
    }

    /**
     * The slab is 1.1 px thick at y 9.15–10.25. Its widest box spans −4 to 20 on each axis and is
     * centred on 8.
     */
    static VoxelShape bronze() {
        return Shapes.or(
                Block.box(4.00, 9.150, -4.00, 12.00, 10.250, 20.00),
                Block.box(0.00, 9.150, -2.00, 4.00, 10.250, 18.00),
                Block.box(12.00, 9.150, -2.00, 16.00, 10.250, 18.00),
                Block.box(-2.00, 9.150, 0.00, 0.00, 10.250, 16.00),
                Block.box(16.00, 9.150, 0.00, 18.00, 10.250, 16.00),
                Block.box(-4.00, 9.150, 4.00, -2.00, 10.250, 12.00),
                Block.box(18.00, 9.150, 4.00, 20.00, 10.250, 12.00)).optimize();
    }

    /** Three-legged ding's stepped floor slab, y=8.8..10.02. */
    static VoxelShape sanyang() {
        // Widest extent is −6 to 22 on each axis, two pixels beyond the bronze slab on every side.
        return Shapes.or(
                Block.box(2.00, 8.800, -6.00, 14.00, 10.020, 22.00),
                Block.box(-2.00, 8.800, -4.00, 2.00, 10.020, 20.00),
                Block.box(14.00, 8.800, -4.00, 18.00, 10.020, 20.00),
                Block.box(-4.00, 8.800, -2.00, -2.00, 10.020, 18.00),
                Block.box(18.00, 8.800, -2.00, 20.00, 10.020, 18.00),
                Block.box(-6.00, 8.800, 2.00, -4.00, 10.020, 14.00),
                Block.box(20.00, 8.800, 2.00, 22.00, 10.020, 14.00)).optimize();
    }
}
