package com.example.immortal_cultivation_mod.client.flame;

import net.minecraft.client.renderer.RenderType;

/** Render types of the flame effects. */
public final class FlameRenderTypes {
    /** Glowing flame energy: untextured colour quads blended additively. */
    public static RenderType energy() {
        return RenderType.lightning();
    }

    private FlameRenderTypes() {
    }
}
