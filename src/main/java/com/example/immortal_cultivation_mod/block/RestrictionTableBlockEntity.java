/*
 * Keeps the restriction table's two-slot inventory and a progress counter, and advances them from
 * a server tick. On each tick where the target has fewer than MAX_LAYERS layers and material is
 * present, progress rises by one. At WORK_TICKS the target's layer count in its custom data goes
 * up by one, one material is used, and progress resets. Items and progress are saved with the
 * block, and this same object is the container behind RestrictionTableMenu.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.screen.RestrictionTableMenu;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The restriction table's slots: the piece being inscribed and the material each restriction uses
 * up. While both are present the table works on the piece, and every WORK_TICKS it seals one more
 * restriction layer into it, up to one per orbiting sigil.
 */
public class RestrictionTableBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Index of the piece in items; MATERIAL_SLOT is the other of the two slots.
     */
    public static final int TARGET_SLOT = 0;
    public static final int MATERIAL_SLOT = 1;
    /**
     * One layer takes 100 ticks, so a piece goes from 0 to MAX_LAYERS 5 in 500 ticks if at least
     * five material items last.
     */
    public static final int WORK_TICKS = 100;
    public static final int MAX_LAYERS = 5;
    /**
     * The count is stored on the piece's own custom data, so layers travel with the item.
     */
    public static final String LAYERS_KEY = "RestrictionLayers";

    /**
     * Fixed at two slots; getContainerSize reports this size.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
    /**
     * Ticks worked toward the next layer; between ticks it stays in 0 to WORK_TICKS - 1 and is
     * saved as Progress.
     */
    private int progress;

    public RestrictionTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RESTRICTION_TABLE.get(), pos, state);
    }

    /** Restriction layers sealed into a stack so far; 0 when it has none. */
    public static int layers(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getInt yields 0 for a missing key, so custom data without this key also reads as 0
        // layers.
        return data == null ? 0 : data.copyTag().getInt(LAYERS_KEY);
    }

    public static void serverTick(Level level, BlockPos pos, RestrictionTableBlockEntity table) {
        ItemStack target = table.items.get(TARGET_SLOT);
        ItemStack material = table.items.get(MATERIAL_SLOT);
        // Taking out either stack, or a full piece, drops the work done so far.
        if (target.isEmpty() || material.isEmpty() || layers(target) >= MAX_LAYERS) {
            // Marks the table changed only when progress actually resets, so an idle table does
            // not dirty itself every tick.
            if (table.progress != 0) {
                table.progress = 0;
                table.setChanged();
            }
            return;
        }
        table.progress++;
        if (table.progress >= WORK_TICKS) {
            // Copies the existing custom data so other keys on the piece survive, then writes the
            // count back; a piece at 2 layers becomes 3.
            CompoundTag tag = target.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt(LAYERS_KEY, layers(target) + 1);
            target.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // One material item per layer; if that empties the slot, the next tick resets progress
            // and stops.
            material.shrink(1);
            table.progress = 0;
        }
        // Marks the table changed on every working tick, so saved progress follows the count.
        table.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Items and progress are written here and read back in loadAdditional under the same keys.
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, items, registries);
        progress = tag.getInt("Progress");
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Only a non-empty take marks the table changed.
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Swapping either stack does not reset progress here; serverTick resets it only when a
        // slot is empty or the piece is full.
        items.set(slot, stack);
        setChanged();
    }

    /** The menu stays open while this table still stands and the player is within reach of it. */
    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Empties both slots without resetting progress; the next server tick sees the empty slots
        // and resets it.
        Collections.fill(items, ItemStack.EMPTY);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.immortal_cultivation_mod.restriction_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu is handed this entity, so it works on these very slots.
        return new RestrictionTableMenu(containerId, inventory, this);
    }
}
