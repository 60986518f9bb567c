/*
 * Registers one payload from client to server that asks to deliver a talisman message, and
 * validates it on the server. The handler checks, in order, for a server player with a non-blank
 * target and message, then a matching talisman in either hand. It then checks that the named
 * player is online, in the same level and within range. Only after all that does it spawn the
 * message entity and, outside creative, use up one talisman. Most failures are reported to the
 * sender as an action-bar message whose key names the reason.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.entity.TalismanMessageEntity;
import com.example.immortal_cultivation_mod.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The talisman screen's request to send a message, and its handling on the server. */
public final class TalismanPayloads {
    /** The ranges the screen shows, in blocks. */
    private static final double RANGE = 100.0;
    /**
     * This is the distance limit for the long-range talisman; RANGE is the limit for the other
     * one. Both are compared against the straight-line distance between the two players.
     */
    private static final double LONG_RANGE = 1000.0;

    private TalismanPayloads() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(ServerboundSendMessage.TYPE, ServerboundSendMessage.STREAM_CODEC,
                TalismanPayloads::handleSendMessage);
    }

    /** The lengths on the wire are those the screen's boxes allow: 16 for a name, 200 for a message. */
    public record ServerboundSendMessage(String target, String message, boolean longRange) implements CustomPacketPayload {
        public static final Type<ServerboundSendMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MOD_ID, "send_talisman_message"));
        public static final StreamCodec<FriendlyByteBuf, ServerboundSendMessage> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(16), ServerboundSendMessage::target,
                ByteBufCodecs.stringUtf8(200), ServerboundSendMessage::message,
                ByteBufCodecs.BOOL, ServerboundSendMessage::longRange,
                ServerboundSendMessage::new);

        @Override
        public Type<ServerboundSendMessage> type() {
            return TYPE;
        }
    }

    /**
     * A blank target or message ends the request without any feedback to the sender.
     */
    private static void handleSendMessage(ServerboundSendMessage payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)
                || payload.target().isBlank() || payload.message().isBlank()) {
            return;
        }
        // The longRange flag decides which talisman must be held, so a request for long range
        // needs the long-range talisman in hand.
        Item talisman = payload.longRange() ? ModItems.QIANLI_CHUANXUN_TALISMAN.get() : ModItems.CHUANYIN_TALISMAN.get();
        // If both hands hold the talisman, the main hand is used. The chosen hand is kept so that
        // the same stack is shrunk later.
        InteractionHand hand = sender.getItemInHand(InteractionHand.MAIN_HAND).is(talisman) ? InteractionHand.MAIN_HAND
                : sender.getItemInHand(InteractionHand.OFF_HAND).is(talisman) ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            tell(sender, "no_talisman");
            return;
        }
        // Only the name is trimmed; the message is passed on exactly as received.
        String name = payload.target().trim();
        double range = payload.longRange() ? LONG_RANGE : RANGE;
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            tell(sender, "not_found", name);
        } else if (target.level() != sender.level()) {
            tell(sender, "other_dimension");
        } else if (target.position().distanceTo(sender.position()) > range) {
            // The range is cast to int for the message, so 1000.0 shows as 1000.
            tell(sender, "out_of_range", target.getGameProfile().getName(), (int) range);
        } else if (TalismanMessageEntity.spawn(sender.serverLevel(), sender, target, payload.message(), payload.longRange())
                && !sender.isCreative()) {
            // A talisman is used up only when spawn reports success and the sender is not in
            // creative mode.
            sender.getItemInHand(hand).shrink(1);
        }
    }

    private static void tell(ServerPlayer sender, String reason, Object... args) {
        // Passing true shows the text on the action bar. The key is the fixed prefix plus the
        // reason; for example, not_found gets the trimmed name as its argument.
        sender.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.talisman_message." + reason, args), true);
    }
}
