// Stand-in for the host (Minecraft): how a batch of vertices is drawn (here: its name and primitive size).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning", 4);
    private final String name;
    private final int verticesPerPrimitive;

    protected RenderType(String name, int verticesPerPrimitive) {
        this.name = name;
        this.verticesPerPrimitive = verticesPerPrimitive;
    }

    /** Additive, untextured position + colour quads. */
    public static RenderType lightning() {
        return LIGHTNING;
    }

    public int verticesPerPrimitive() {
        return verticesPerPrimitive;
    }

    @Override
    public String toString() {
        return name;
    }
}
