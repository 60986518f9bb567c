package com.example.immortal_cultivation_mod.flame;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FlameImpactShapeTest {
    @Test
    void withinRadiusCutsLinesAtTheSphereAndDropsWhatLiesOutside() {
        List<String> kept = new ArrayList<>();
        ChargedFlameShape.Sink bounded = FlameImpactShape.withinRadius(new ChargedFlameShape.Sink() {
            @Override
            public void line(Vec3 from, Vec3 to, float width, int color, float alpha) {
                kept.add("line " + from + " " + to);
            }

            @Override
            public void core(Vec3 p, float size, int color, float alpha) {
                kept.add("core " + p);
            }

            @Override
            public void leaf(Vec3 p, Vec3 direction, float size, int color, float alpha) {
                kept.add("leaf " + p);
            }
        }, 4.0F);
        bounded.line(Vec3.ZERO, new Vec3(10, 0, 0), 1, 0, 1);
        bounded.line(new Vec3(-10, 0, 0), new Vec3(10, 0, 0), 1, 0, 1);
        bounded.line(new Vec3(5, 5, 0), new Vec3(6, 5, 0), 1, 0, 1);
        bounded.core(new Vec3(4.5, 0, 0), 1, 0, 1);
        bounded.core(new Vec3(6, 0, 0), 1, 0, 1);
        bounded.leaf(new Vec3(0, -6, 0), Vec3.ZERO, 1, 0, 1);
        assertEquals(List.of("line (0.0, 0.0, 0.0) (4.0, 0.0, 0.0)", "line (-4.0, 0.0, 0.0) (4.0, 0.0, 0.0)",
                "core (4.5, 0.0, 0.0)"), kept);
    }

    @Test
    void mixBlendsEachChannelAndClampsTheWeight() {
        assertEquals(0x808080, ChargedFlameShape.mix(0x000000, 0xFFFFFF, 0.5F));
        assertEquals(0x20FF40, ChargedFlameShape.mix(0x10FF00, 0x30FF80, 0.5F));
        assertEquals(0x30FF80, ChargedFlameShape.mix(0x10FF00, 0x30FF80, 2.0F));
        assertEquals(ChargedFlameShape.mix(FlameKind.SOLAR.color(), 0xFFFFFF, 0.7F), ChargedFlameShape.coreColor(FlameKind.SOLAR, 1.0F));
    }
}
