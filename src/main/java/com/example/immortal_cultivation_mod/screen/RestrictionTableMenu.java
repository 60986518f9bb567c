/*
 * Places the table's two slots above the player's three inventory rows and hotbar, and moves
 * stacks between them on shift-click. Menu indices 0 and 1 are the table, 2 to 28 are the
 * inventory rows and 29 to 37 are the hotbar. quickMoveStack depends on this order of addSlot
 * calls.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.block.RestrictionTableBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The table's two slots above the player's 36. */
public class RestrictionTableMenu extends AbstractContainerMenu {
    private static final int TABLE_SLOTS = 2;
    private final Container table;

    /** The client's copy, filled by the server. */
    public RestrictionTableMenu(int containerId, Inventory inventory) {
        // On the client, the slots read from a new empty container whose contents the server keeps
        // in sync.
        this(containerId, inventory, new SimpleContainer(TABLE_SLOTS));
    }

    public RestrictionTableMenu(int containerId, Inventory inventory, Container table) {
        super(ModMenuTypes.RESTRICTION_TABLE.get(), containerId);
        this.table = table;
        addSlot(new Slot(table, RestrictionTableBlockEntity.TARGET_SLOT, 44, 35));
        addSlot(new Slot(table, RestrictionTableBlockEntity.MATERIAL_SLOT, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the three rows above the hotbar, with slots 18
                // pixels apart. Example: row 1, column 2 is inventory slot 20, drawn at 44, 102.
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    /** Shift-click: table slots go to the inventory, inventory stacks go to the table. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Table stacks go to the player's slots, filled from the last index backwards, so the
        // hotbar fills first. Inventory stacks try the table slots starting from the first.
        boolean moved = index < TABLE_SLOTS
                ? moveItemStackTo(stack, TABLE_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, TABLE_SLOTS, false);
        // Returning empty tells the caller that nothing moved.
        if (!moved) return ItemStack.EMPTY;
        // Writes the shrunk stack back to its slot. If only part of it moved, the rest stays in
        // the slot.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return table.stillValid(player);
    }
}
