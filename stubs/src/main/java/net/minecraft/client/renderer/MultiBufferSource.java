// Stand-in for the host (Minecraft): hands out one vertex buffer per render type and draws them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        /** What was drawn this frame, per render type. */
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder != null) {
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(builder.build(type.verticesPerPrimitive()));
            }
        }

        public void endBatch() {
            List.copyOf(building.keySet()).forEach(this::endBatch);
        }

        public List<BufferBuilder.Vertex> drawn(RenderType type) {
            return drawn.getOrDefault(type, List.of());
        }

        /** Called by the host when a new frame starts. */
        public void clearFrame() {
            building.clear();
            drawn.clear();
        }
    }
}
