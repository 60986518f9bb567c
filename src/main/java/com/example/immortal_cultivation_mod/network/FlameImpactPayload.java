/*
 * Carries one flame impact from the server to clients and passes it to the flame impact renderer
 * when it arrives. encode writes the nine record fields in declaration order, and decode reads
 * them back in that same order. Any field added or moved has to change on both sides together, or
 * the stream falls out of step.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.client.flame.FlameImpactRenderer;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Sent to the players in a dimension when a flame strikes there: where, how large, which flame, the struck
 * block's state id (for debris), the crater seed, the charge (0 to 1), and whether terrain was carved.
 */
public record FlameImpactPayload(UUID impactId, ResourceLocation dimension, Vec3 center, float radius, String flame,
                                 int terrainState, long seed, float charge, boolean terrainDamaged)
        implements CustomPacketPayload {
    public static final Type<FlameImpactPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MOD_ID, "flame_impact"));
    public static final StreamCodec<FriendlyByteBuf, FlameImpactPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buffer, FlameImpactPayload value) {
            buffer.writeUUID(value.impactId);
            buffer.writeResourceLocation(value.dimension);
            buffer.writeVec3(value.center);
            buffer.writeFloat(value.radius);
            // A flame name longer than 64 characters makes encoding fail, and decode enforces the
            // same limit.
            buffer.writeUtf(value.flame, 64);
            // A VarInt lets small block state ids take fewer bytes than a fixed int.
            buffer.writeVarInt(value.terrainState);
            buffer.writeLong(value.seed);
            buffer.writeFloat(value.charge);
            buffer.writeBoolean(value.terrainDamaged);
        }

        @Override
        public FlameImpactPayload decode(FriendlyByteBuf buffer) {
            return new FlameImpactPayload(buffer.readUUID(), buffer.readResourceLocation(), buffer.readVec3(),
                    buffer.readFloat(), buffer.readUtf(64), buffer.readVarInt(), buffer.readLong(), buffer.readFloat(),
                    buffer.readBoolean());
        }
    };

    @Override
    public Type<FlameImpactPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // This payload is registered only for the client direction under version "1". The payload
        // goes to the renderer as decoded, with the context unused.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> FlameImpactRenderer.accept(payload));
    }
}
