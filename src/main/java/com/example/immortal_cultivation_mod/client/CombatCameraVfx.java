package com.example.immortal_cultivation_mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Camera shake from nearby blasts: each adds trauma, which shakes the view by its square and wears off in 20 ticks. */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class CombatCameraVfx {
    private static float trauma;

    /** A flame impact shakes fully within its radius, fading to nothing 4 radii plus 16 blocks beyond it. */
    public static void flameImpact(Vec3 center, float radius, float charge) {
        double distance = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceTo(center);
        float nearness = Math.clamp(1.0F - (float) Math.max(0.0, distance - radius) / (radius * 4.0F + 16.0F), 0.0F, 1.0F);
        trauma = Math.min(1.0F, trauma + nearness * (0.35F + 0.65F * Math.clamp(charge, 0.0F, 1.0F)));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post ignored) {
        trauma = Math.max(0.0F, trauma - 0.05F);
    }

    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (trauma <= 0.0F || mc.level == null) {
            return;
        }
        float shake = trauma * trauma;
        double time = mc.level.getGameTime() + event.getPartialTick();
        event.setPitch(event.getPitch() + shake * 3.0F * (float) Math.sin(time * 1.7));
        event.setYaw(event.getYaw() + shake * 2.0F * (float) Math.sin(time * 1.3 + 1.1));
        event.setRoll(event.getRoll() + shake * 4.0F * (float) Math.sin(time * 2.3 + 2.0));
    }

    private CombatCameraVfx() {
    }
}
