/*
 * Drives the outer-system item on a test server with one client. A player binds a randomly rolled
 * OuterSystemType by picking the item up or by using it, and the client then shows the boot screen
 * for that type. The bound type, the equipped stack and the flags live in OuterSystemData. Each
 * test makes its own player through player(), which also makes the client play as that player.
 * roll() recomputes the expected type from the seed the test gives the player's random. The cases
 * are pickup, use in creative, save and load, and pickups that must not bind.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.screen.SystemBootScreen;
import com.example.immortal_cultivation_mod.system.OuterSystemData;
import com.example.immortal_cultivation_mod.system.OuterSystemType;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OuterSystemItemTest {
    /**
     * One server shared by every test in the class; each test adds its own players to it.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
    }

    /** A fresh player the client plays as, so payloads sent to it reach this process's client. */
    static ServerPlayer player(MinecraftServer server) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.randomUUID(), "system-holder"), ClientInformation.createDefault());
        Minecraft.getInstance().joinAs(player);
        return player;
    }

    private static ItemEntity drop(ServerPlayer player, ItemStack stack) {
        return new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
    }

    /**
     * Repeats the draw the tests expect from the item: one nextInt over all system types, from a
     * random seeded with the same value. For example, roll(4827L) is the type a player whose
     * random was seeded with 4827 gets on binding.
     */
    private static OuterSystemType roll(long seed) {
        return OuterSystemType.values()[RandomSource.create(seed).nextInt(OuterSystemType.values().length)];
    }

    @Test
    void pickingUpTheItemBindsARolledSystemAndOpensTheBootScreen() {
        ServerPlayer player = player(server);
        // Seeding the player's random makes the rolled type predictable through roll().
        player.getRandom().setSeed(4827L);
        ItemStack stack = new ItemStack(ModItems.SYSTEM.get());
        // The custom name shows that binding keeps the picked-up stack's data.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("picked"));
        ItemEntity item = drop(player, stack);

        // Picking up binds at once. The stack goes to the equipped slot and not to the inventory,
        // so the inventory holds none and the item entity is removed.
        item.playerTouch(player);

        OuterSystemType rolled = roll(4827L);
        ItemStack equipped = OuterSystemData.equipped(player).orElseThrow();
        assertEquals(rolled, OuterSystemItem.getType(equipped));
        assertEquals(1, equipped.getCount());
        assertEquals("picked", equipped.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(rolled, OuterSystemData.type(player));
        // The saved state records the type id and that binding came from a pickup.
        CompoundTag state = OuterSystemData.read(player);
        assertEquals(rolled.id(), state.getString(OuterSystemData.TYPE));
        assertTrue(state.getBoolean(OuterSystemData.PICKUP_BOUND));
        assertTrue(item.isRemoved());
        assertEquals(0, player.getInventory().countItem(ModItems.SYSTEM.get()));
        // The client plays the sequence of the rolled type: it ends drawn as that type's own screen.
        assertArrayEquals(finished(Minecraft.getInstance().screen), finished(new SystemBootScreen(rolled.id())));
    }

    /**
     * Shows the screen and runs 2000 client ticks so the boot sequence plays to its end. It then
     * renders once at mouse (0, 0) and returns every pixel, so two screens can be compared by what
     * they finally draw.
     */
    private static int[] finished(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
        for (int tick = 0; tick < 2000; tick++) {
            Minecraft.getInstance().tick();
        }
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.render(graphics, 0, 0, 0);
        return graphics.image().getRGB(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, null, 0, Minecraft.GUI_WIDTH);
    }

    @Test
    void usingTheItemBindsOnceAndUsesUpOneEvenInCreative() {
        ServerPlayer player = player(server);
        // instabuild puts the player in creative, yet the use must still take one item.
        player.getAbilities().instabuild = true;
        player.getRandom().setSeed(8124L);
        ItemStack stack = new ItemStack(ModItems.SYSTEM.get(), 2);
        // The type set on the stack is not what gets bound; the bound type comes from the player's
        // seeded random.
        OuterSystemItem.setType(stack, OuterSystemType.DIVINE_GACHA);
        player.setItemInHand(InteractionHand.OFF_HAND, stack);

        // The first use binds the player, takes one of the two items and opens the boot screen.
        InteractionResultHolder<ItemStack> first = stack.getItem().use(player.level(), player, InteractionHand.OFF_HAND);
        assertTrue(first.getResult().consumesAction());
        assertEquals(1, stack.getCount());
        assertEquals(roll(8124L), OuterSystemData.type(player));
        assertInstanceOf(SystemBootScreen.class, Minecraft.getInstance().screen);

        // A bound player keeps the system: the second use changes nothing.
        CompoundTag before = OuterSystemData.read(player);
        // A use by a bound player does not consume the action. It leaves the count at 1, the saved
        // state as it was and the single equipped item unchanged.
        InteractionResultHolder<ItemStack> second = stack.getItem().use(player.level(), player, InteractionHand.OFF_HAND);
        assertFalse(second.getResult().consumesAction());
        assertEquals(1, stack.getCount());
        assertEquals(before, OuterSystemData.read(player));
        assertEquals(1, OuterSystemData.equipped(player).orElseThrow().getCount());
    }

    @Test
    void aBoundPlayerSavedAndLoadedKeepsHerSystemAndIsNotBoundAgain() {
        ServerPlayer player = player(server);
        drop(player, new ItemStack(ModItems.SYSTEM.get())).playerTouch(player);
        OuterSystemType bound = OuterSystemData.type(player);
        // Saves the bound player's data and loads it into a fresh player, as on a rejoin.
        CompoundTag saved = player.saveWithoutId(new CompoundTag());

        ServerPlayer loaded = player(server);
        loaded.load(saved);
        assertEquals(bound.id(), OuterSystemData.read(loaded).getString(OuterSystemData.TYPE));
        assertEquals(bound, OuterSystemItem.getType(OuterSystemData.equipped(loaded).orElseThrow()));
        // A further pickup after loading must not rebind. The type stays, the item lands in the
        // inventory as an ordinary stack, and no boot screen is open afterwards.
        drop(loaded, new ItemStack(ModItems.SYSTEM.get())).playerTouch(loaded);
        assertEquals(bound, OuterSystemData.type(loaded));
        assertEquals(1, loaded.getInventory().countItem(ModItems.SYSTEM.get()));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void uncollectedItemsNeverBindAndASecondSystemStaysAnItem() {
        ServerPlayer player = player(server);
        ItemEntity delayed = drop(player, new ItemStack(ModItems.SYSTEM.get()));
        // Three pickups that must fail: one still under a 20-tick pick-up delay, one reserved for
        // another player's UUID, and one made while every main inventory slot holds a full stack
        // of stone.
        delayed.setPickUpDelay(20);
        delayed.playerTouch(player);
        ItemEntity owned = drop(player, new ItemStack(ModItems.SYSTEM.get()));
        owned.setTarget(UUID.randomUUID());
        owned.playerTouch(player);
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        ItemEntity full = drop(player, new ItemStack(ModItems.SYSTEM.get()));
        full.playerTouch(player);
        assertTrue(OuterSystemData.equipped(player).isEmpty());
        // Nothing was bound, and all three item entities are still in the world.
        assertFalse(OuterSystemData.read(player).contains(OuterSystemData.TYPE));
        assertFalse(delayed.isRemoved() || owned.isRemoved() || full.isRemoved());

        // Freeing two slots lets the next pickup bind. The one after it stays a plain item, since
        // a bound player is not bound again.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        player.getInventory().setItem(1, ItemStack.EMPTY);
        drop(player, new ItemStack(ModItems.SYSTEM.get())).playerTouch(player);
        OuterSystemType bound = OuterSystemData.type(player);
        drop(player, new ItemStack(ModItems.SYSTEM.get())).playerTouch(player);
        assertEquals(bound, OuterSystemData.type(player));
        assertEquals(1, player.getInventory().countItem(ModItems.SYSTEM.get()));
    }
}
