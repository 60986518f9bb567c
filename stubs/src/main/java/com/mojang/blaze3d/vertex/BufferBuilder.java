// Stand-in for the host (Minecraft): builds the position + colour vertices of one render type and keeps them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** A finished vertex: its position after the pose, and its colour as 0xAARRGGBB. */
    public record Vertex(float x, float y, float z, int color) {
        public int alpha() {
            return color >>> 24;
        }

        public int rgb() {
            return color & 0xFFFFFF;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private float x;
    private float y;
    private float z;
    private boolean pending;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (pending) {
            throw new IllegalStateException("Missing elements in vertex: Color");
        }
        this.x = x;
        this.y = y;
        this.z = z;
        pending = true;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (!pending) {
            throw new IllegalStateException("Not building!");
        }
        vertices.add(new Vertex(x, y, z, (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF));
        pending = false;
        return this;
    }

    /** Hands over the finished vertices, as the host does when it uploads the mesh. */
    public List<Vertex> build(int verticesPerPrimitive) {
        if (pending || vertices.size() % verticesPerPrimitive != 0) {
            throw new IllegalStateException("Incomplete primitive: " + vertices.size() + " vertices");
        }
        List<Vertex> mesh = List.copyOf(vertices);
        vertices.clear();
        return mesh;
    }
}
