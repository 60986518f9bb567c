/*
 * Drives the restriction table block in a shared server; placing the block creates a
 * RestrictionTableBlockEntity with a target slot and a material slot. The first test opens the
 * table's menu and client screen by use, saves and reloads its contents, and lets it work. One
 * work cycle of WORK_TICKS adds a layer to the target and uses one material. The menu must close
 * when the player moves out of reach, and breaking the block must drop the block item and both
 * stacks. The other tests show that work needs both slots, that progress restarts when material
 * leaves, that layers stop at MAX_LAYERS, and how shift-click moves stacks.
 */
package com.example.immortal_cultivation_mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.screen.RestrictionTableMenu;
import com.example.immortal_cultivation_mod.screen.RestrictionTableScreen;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestrictionTableBlockTest {
    /**
     * Built once and shared; tick advances this server, and each test places its table at a
     * different position.
     */
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        level = server.overworld();
    }

    private static RestrictionTableBlockEntity placeTable(BlockPos pos) {
        level.setBlockAndUpdate(pos, ModBlocks.RESTRICTION_TABLE.get().defaultBlockState());
        // The cast expects the block to have created its block entity once set.
        return (RestrictionTableBlockEntity) level.getBlockEntity(pos);
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        // Empty-hand use on the block's top face, which opens the table's menu.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static void tick(int times) {
        // Each tickServer call is one server tick, so tick(WORK_TICKS) runs one full work cycle.
        for (int i = 0; i < times; i++) server.tickServer();
    }

    @Test
    void usedOpensItsMenuKeepsContentsWorksClosesOutOfReachAndDropsThemWhenBroken() {
        BlockPos pos = new BlockPos(0, 64, 0);
        RestrictionTableBlockEntity table = placeTable(pos);
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "smith"), ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        // joinAs makes this player the client's own, so the screen for the opened menu shows up on
        // Minecraft.getInstance().
        Minecraft.getInstance().joinAs(player);
        // Three blocks from the table's centre, within reach; the test later moves the player to x
        // 60.5 to put it out of reach.
        player.setPos(0.5, 64, 3.5);
        use(player, pos);
        RestrictionTableMenu menu = assertInstanceOf(RestrictionTableMenu.class, player.containerMenu);
        RestrictionTableScreen screen = assertInstanceOf(RestrictionTableScreen.class, Minecraft.getInstance().screen);
        assertEquals("Restriction Table", screen.getTitle().getString());
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.render(graphics, 0, 0, 0);
        // The target slot's frame, inside the panel centred on the screen.
        int left = (Minecraft.GUI_WIDTH - 176) / 2, top = (Minecraft.GUI_HEIGHT - 166) / 2;
        // The pixel at offset (44, 35) in the panel must have the slot frame colour.
        assertEquals(0xFF8B8B8B, graphics.image().getRGB(left + 44, top + 35));

        // The menu slots write into the table, and the save below reads these stacks from it.
        menu.getSlot(RestrictionTableBlockEntity.TARGET_SLOT).set(new ItemStack(Items.IRON_SWORD));
        menu.getSlot(RestrictionTableBlockEntity.MATERIAL_SLOT).set(new ItemStack(Items.IRON_INGOT, 2));
        // Round-trips the table through save and load and checks that both stacks come back.
        RestrictionTableBlockEntity reloaded = new RestrictionTableBlockEntity(pos, table.getBlockState());
        reloaded.loadWithComponents(table.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(reloaded.getItem(RestrictionTableBlockEntity.TARGET_SLOT).is(Items.IRON_SWORD)
                && reloaded.getItem(RestrictionTableBlockEntity.MATERIAL_SLOT).getCount() == 2);

        // One cycle with a sword and two ingots adds one layer and leaves one ingot, while the
        // nearby player's menu stays open.
        tick(RestrictionTableBlockEntity.WORK_TICKS);
        assertEquals(1, RestrictionTableBlockEntity.layers(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT)));
        assertEquals(1, table.getItem(RestrictionTableBlockEntity.MATERIAL_SLOT).getCount());
        assertSame(menu, player.containerMenu);
        // Sixty blocks away, a single tick swaps the open menu back to the player's inventory
        // menu.
        player.setPos(60.5, 64, 3.5);
        tick(1);
        assertSame(player.inventoryMenu, player.containerMenu);

        player.setPos(0.5, 64, 3.5);
        use(player, pos);
        // Breaking the block with drops on while its menu is open closes the menu on the next tick
        // and removes the block entity.
        level.destroyBlock(pos, true, player);
        tick(1);
        assertSame(player.inventoryMenu, player.containerMenu);
        assertNull(level.getBlockEntity(pos));
        // The drops come in a set order, the table's own item first and then target and material,
        // and the sword keeps its one layer.
        List<ItemStack> dropped = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(List.of(ModBlocks.RESTRICTION_TABLE.get().asItem(), Items.IRON_SWORD, Items.IRON_INGOT),
                dropped.stream().map(ItemStack::getItem).toList());
        assertEquals(1, RestrictionTableBlockEntity.layers(dropped.get(1)));
        // Clears the client player set at the start of this test.
        Minecraft.getInstance().joinAs(null);
    }

    @Test
    void workNeedsBothStacksRestartsWhenOneLeavesAndStopsAtFiveLayers() {
        RestrictionTableBlockEntity table = placeTable(new BlockPos(8, 64, 0));
        // With only a target and no material, a full cycle adds no layer.
        table.setItem(RestrictionTableBlockEntity.TARGET_SLOT, new ItemStack(Items.IRON_SWORD));
        tick(RestrictionTableBlockEntity.WORK_TICKS);
        assertEquals(0, RestrictionTableBlockEntity.layers(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT)));

        table.setItem(RestrictionTableBlockEntity.MATERIAL_SLOT, new ItemStack(Items.IRON_INGOT, 64));
        // Taking the material out one tick before the cycle ends and ticking once without it
        // resets progress. After it goes back, WORK_TICKS - 1 ticks still give no layer, and the
        // next tick gives the first.
        tick(RestrictionTableBlockEntity.WORK_TICKS - 1);
        ItemStack material = table.removeItemNoUpdate(RestrictionTableBlockEntity.MATERIAL_SLOT);
        tick(1);
        table.setItem(RestrictionTableBlockEntity.MATERIAL_SLOT, material);
        tick(RestrictionTableBlockEntity.WORK_TICKS - 1);
        assertEquals(0, RestrictionTableBlockEntity.layers(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT)));
        tick(1);
        assertEquals(1, RestrictionTableBlockEntity.layers(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT)));
        // Six more cycles would go past MAX_LAYERS, but layers stop there, and one ingot is used
        // per layer, leaving 64 - MAX_LAYERS.
        tick(RestrictionTableBlockEntity.WORK_TICKS * 6);
        assertEquals(RestrictionTableBlockEntity.MAX_LAYERS,
                RestrictionTableBlockEntity.layers(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT)));
        assertEquals(64 - RestrictionTableBlockEntity.MAX_LAYERS, material.getCount());
    }

    @Test
    void shiftClickMovesBetweenTableAndInventory() {
        RestrictionTableBlockEntity table = placeTable(new BlockPos(16, 64, 0));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "mover"), ClientInformation.createDefault());
        // Builds the menu straight from the table with container id 1, without opening it through
        // use.
        RestrictionTableMenu menu = (RestrictionTableMenu) table.createMenu(1, player.getInventory(), player);
        table.setItem(RestrictionTableBlockEntity.TARGET_SLOT, new ItemStack(Items.GOLD_INGOT, 3));
        // Shift-clicking the target slot moves its three gold ingots into the player's inventory.
        menu.quickMoveStack(player, RestrictionTableBlockEntity.TARGET_SLOT);
        assertTrue(table.getItem(RestrictionTableBlockEntity.TARGET_SLOT).isEmpty());
        // Reverse fill: the stack lands in the last hotbar slot.
        assertEquals(3, player.getInventory().getItem(8).getCount());
        // The last menu slot now holds the ingots, and shift-clicking it moves them back into the
        // target slot.
        menu.quickMoveStack(player, menu.slots.size() - 1);
        assertSame(Items.GOLD_INGOT, table.getItem(RestrictionTableBlockEntity.TARGET_SLOT).getItem());
        // Shift-clicking menu slot 2 must return an empty stack.
        assertTrue(menu.quickMoveStack(player, 2).isEmpty());
    }
}
