package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.screen.TalismanMessageScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A message talisman: using it opens the message screen. The server uses it up when it sends the courier. */
public final class MessageTalismanItem extends Item {
    private final boolean longRange;

    public MessageTalismanItem(boolean longRange, Properties properties) {
        super(properties);
        this.longRange = longRange;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            ClientAccess.openScreen(longRange);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** Kept in its own class so that a dedicated server never loads the client classes. */
    private static final class ClientAccess {
        static void openScreen(boolean longRange) {
            Minecraft.getInstance().setScreen(new TalismanMessageScreen(longRange));
        }
    }
}
