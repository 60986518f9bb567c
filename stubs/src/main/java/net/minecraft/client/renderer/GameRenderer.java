// Stand-in for the host (Minecraft): renders one frame: the level's stages from the player's eyes, then the HUD.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The host's frame; returns the HUD it drew. */
    public GuiGraphics render(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        DeltaTracker delta = runsNormally -> partialTick;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.clearFrame();
        GuiGraphics gui = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (mc.level == null || mc.player == null) {
            return gui;
        }
        mainCamera.setup(mc.player);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        // The view turns the world so the camera looks down -Z; yaw 0 faces +Z (south).
        Matrix4f view = new Matrix4f().rotation(new Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(angles.getYaw()),
                -(float) Math.toRadians(angles.getPitch()), (float) Math.toRadians(angles.getRoll())).conjugate());
        // Minecraft takes the field of view from the player's options and the aspect ratio from
        // the window; this stub fixes 70 degrees and 854 by 480.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 854.0F / 480.0F, 0.05F,
                mc.options.renderDistance().get() * 64.0F);
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(mainCamera.getPosition().x, mainCamera.getPosition().y, mainCamera.getPosition().z);
        PoseStack pose = new PoseStack();
        pose.last().pose().set(view);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, mainCamera, frustum));
        }
        buffers.endBatch();
        // Minecraft also draws its HUD and then posts RenderGuiEvent.Post; this stub posts only
        // the Pre event on an empty GuiGraphics.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui, delta));
        return gui;
    }
}
