// Stand-in for the host (NeoForge): sends payloads; in this one process a payload goes through its codec straight to its handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client: the server handles the payload as sent by the client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        ServerPlayer sender = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
        deliver(payload, sender);
        for (CustomPacketPayload other : others) {
            deliver(other, sender);
        }
    }

    /** From the server: handled by the client if it plays as this player; no other client is in this process. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... others) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        for (CustomPacketPayload each : java.util.stream.Stream.concat(java.util.stream.Stream.of(payload), java.util.Arrays.stream(others)).toList()) {
            PayloadRegistrar.Registration registration = PayloadRegistrar.clientbound(each.type());
            if (registration == null) {
                throw new IllegalStateException("Payload " + each.type().id() + " is not registered to be sent to the client");
            }
            FriendlyByteBuf wire = new FriendlyByteBuf();
            registration.codec().encode(wire, each);
            registration.handler().handle((CustomPacketPayload) registration.codec().decode(wire), () -> client.player);
        }
    }

    /** From the server: to every player in the level's dimension. */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... others) {
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, payload, others);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, ServerPlayer sender) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.serverbound(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the server");
        }
        FriendlyByteBuf wire = new FriendlyByteBuf();
        registration.codec().encode(wire, payload);
        registration.handler().handle((CustomPacketPayload) registration.codec().decode(wire), () -> sender);
    }
}
