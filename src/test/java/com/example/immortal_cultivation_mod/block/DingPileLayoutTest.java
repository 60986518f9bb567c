/*
 * Checks DingPileLayout, which places item boxes by seed inside a ding's basin volume. The first
 * test builds layouts from the three ding model names at scales 1 to 5 and places 100 items in
 * each. The offsets must repeat for the same seed, each item must stay inside the basin bounds,
 * the first four must land toward +x, +z, -x and -z, and the pile must stay low in the basin. The
 * other two tests check items against a wall that narrows with height, how an over-wide item
 * rests, and how visibleCopies clamps counts.
 */
package com.example.immortal_cultivation_mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DingPileLayoutTest {
    /**
     * A box half a block wide and a quarter block tall, centred on the origin, so the offset
     * returned by place is the item's centre.
     */
    private static final AABB ITEM = new AABB(-0.25, -0.125, -0.25, 0.25, 0.125, 0.25);

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void itemsSpreadInsideTheBasinWithoutATower() {
        for (String model : new String[] {"cu_tie_xiaoding", "qingtong_yinhuo_ding", "chi_jin_sanyang_ding"}) {
            for (int scale = 1; scale <= 5; scale++) {
                DingPileLayout layout = DingPileLayout.forModel(model, scale);
                DingPileLayout again = DingPileLayout.forModel(model, scale);
                AABB basin = layout.volume().bounds();
                List<AABB> placed = new ArrayList<>();
                for (int i = 0; i < 100; i++) {
                    // Seeds are i × 7919; a second layout built from the same model and scale must
                    // give the same offset for the same seed.
                    Vec3 offset = layout.place(ITEM, i * 7919L);
                    assertEquals(offset, again.place(ITEM, i * 7919L));
                    AABB item = ITEM.move(offset);
                    // The bottom may lie up to 1e-9 below basin.minY to allow for rounding; the
                    // other five sides must be met exactly.
                    assertTrue(item.minX >= basin.minX && item.maxX <= basin.maxX && item.minZ >= basin.minZ
                            && item.maxZ <= basin.maxZ && item.minY >= basin.minY - 1.0E-9 && item.maxY <= basin.maxY, model + scale);
                    placed.add(item);
                }
                assertTrue(placed.get(0).getCenter().x > 0 && placed.get(1).getCenter().z > 0
                        && placed.get(2).getCenter().x < 0 && placed.get(3).getCenter().z < 0);
                // The pile top must stay within 22% of the basin height above its floor plus one
                // item height; for a basin 1.0 tall starting at y 0, that limit is 0.22 + 0.25 =
                // 0.47.
                assertTrue(layout.bounds().maxY <= basin.minY + basin.getYsize() * 0.22 + ITEM.getYsize() + 1.0E-6);
            }
        }
    }

    @Test
    void cornersStayWithinTheNarrowingWall() {
        // Here the expected wall radius is 1 at y 0 and shrinks linearly to 0.5 at y 1, clamped
        // outside that range; at y 0.25 it is 0.875. An item's farthest corner, the hypot of its
        // largest |x| and |z|, must fit within the wall at both its bottom and its top.
        DingPileLayout layout = new DingPileLayout(1.0, 0.5, 0.0, 1.0);
        for (int i = 0; i < 40; i++) {
            AABB item = ITEM.move(layout.place(ITEM, i));
            for (double y : new double[] {item.minY, item.maxY}) {
                double wall = 1.0 - 0.5 * Math.clamp(y, 0.0, 1.0);
                assertTrue(Math.hypot(Math.max(Math.abs(item.minX), Math.abs(item.maxX)),
                                Math.max(Math.abs(item.minZ), Math.abs(item.maxZ))) <= wall);
            }
        }
    }

    @Test
    void tooWideItemsRestCentredOnTheFloorAndCopiesAreCapped() {
        // A box 2 wide by 0.5 tall is too wide for this basin; it must rest with its bottom at
        // 0.65 and its centre on x = 0.
        DingPileLayout narrow = new DingPileLayout(0.42, 0.63, 0.65, 1.36);
        AABB wide = new AABB(-1.0, 0.0, -1.0, 1.0, 0.5, 1.0).move(narrow.place(new AABB(-1.0, 0.0, -1.0, 1.0, 0.5, 1.0), 42L));
        assertEquals(0.65, wide.minY);
        assertEquals(0.0, wide.getCenter().x, 1.0E-9);
        // Only the part inside the basin counts towards the pile's bounds.
        assertEquals(0.63, narrow.bounds().maxX);
        // The pile top is the resting item's bottom plus its height: 0.65 + 0.5 = 1.15.
        assertEquals(1.15, narrow.bounds().maxY, 1.0E-9);
        // Negative counts show as 0, small counts show as they are, and large counts are capped at
        // 5.
        assertEquals(0, DingPileLayout.visibleCopies(-3));
        assertEquals(3, DingPileLayout.visibleCopies(3));
        assertEquals(5, DingPileLayout.visibleCopies(64));
    }
}
