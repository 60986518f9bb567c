package com.example.immortal_cultivation_mod.client.flame;

import com.example.immortal_cultivation_mod.client.ShaderPackCompatibility;
import com.example.immortal_cultivation_mod.flame.ChargedFlameShape;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Heat shimmer over hot spots. Renderers report the heat they see during a frame; after the weather the frame
 * draws each spot as a faint, pale, breathing shell, and the reports are cleared for the next frame.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class FlameHeatHaze {
    private static final int MAX_SOURCES = 16;
    private static final List<Source> SOURCES = new ArrayList<>();

    private record Source(FlameKind kind, Vec3 center, float strength, float radius) {
    }

    /** Reports heat of the given strength (0 to 1) over a sphere around the centre for this frame. */
    public static void observeCharge(FlameKind kind, Vec3 center, float strength, float radius) {
        if (strength > 0.002F && radius > 0.0F && SOURCES.size() < MAX_SOURCES) {
            SOURCES.add(new Source(kind, center, Math.min(1.0F, strength), radius));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (!SOURCES.isEmpty() && mc.level != null && !ShaderPackCompatibility.isRenderingShadowPass()) {
            float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
            Vec3 camera = event.getCamera().getPosition();
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            VertexConsumer out = buffers.getBuffer(FlameRenderTypes.energy());
            PoseStack pose = event.getPoseStack();
            for (Source source : SOURCES) {
                pose.pushPose();
                Vec3 relative = source.center.subtract(camera);
                pose.translate(relative.x, relative.y, relative.z);
                // The shell breathes by 4% of its radius, about once every 10 ticks.
                float radius = source.radius * (1.0F + 0.04F * (float) Math.sin(time * 0.6F));
                FlameVfxRenderer.sphere(out, pose.last().pose(), Vec3.ZERO, radius,
                        ChargedFlameShape.mix(source.kind.color(), 0xFFFFFF, 0.8F), source.strength * 0.12F, 12, 6);
                pose.popPose();
            }
            buffers.endBatch(FlameRenderTypes.energy());
        }
        SOURCES.clear();
    }

    private FlameHeatHaze() {
    }
}
