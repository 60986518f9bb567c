/*
 * Tells a client which system type its player was just bound to, so the client opens the boot
 * screen for that type. Only the type id string crosses the wire. The codec caps it at 64
 * characters on both encode and decode.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.client.SystemBootClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Sent to a player who was just bound to a system: their client plays the boot screen for the type.
 */
public record SystemBootPayload(String typeId) implements CustomPacketPayload {
    public static final Type<SystemBootPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MOD_ID, "system_boot"));
    public static final StreamCodec<FriendlyByteBuf, SystemBootPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), SystemBootPayload::typeId, SystemBootPayload::new);

    @Override
    public Type<SystemBootPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // This payload is registered only for the client direction. The received id goes straight
        // to SystemBootClient.open and is not checked against the known types here.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> SystemBootClient.open(payload.typeId()));
    }
}
