/*
 * Keeps each player's outer-system state as one compound tag under ROOT_TAG in the player's
 * persistent data, and manages a Curios "system" slot that holds the system item. Callers take a
 * detached copy with read, change it, and write it back with save. The slot is added and removed
 * through a named permanent slot modifier, and the system item is placed in it or cleared from it.
 * type settles the player's current system by checking the equipped item first and the saved TYPE
 * string second.
 */
package com.example.immortal_cultivation_mod.system;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.OuterSystemItem;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

public final class OuterSystemData {
    /**
     * Keys used inside the ROOT_TAG compound; tests read them directly, so renaming one changes
     * the saved format.
     */
    public static final String ROOT_TAG = "ImmortalCultivationOuterSystem";
    public static final String EVER_BOUND = "EverBound";
    public static final String PICKUP_BOUND = "PickupBound";
    public static final String DESTROYED = "Destroyed";
    public static final String TYPE = "Type";
    public static final String PREVIOUS_TYPE = "PreviousType";
    public static final String DEBUG_TYPE = "DebugType";
    public static final String BOOT_SHOWN = "BootShown";
    public static final String QUEST = "Quest";

    /**
     * Fixed id of the slot modifier; ensureSlot and removeSlot look for this id, so repeated calls
     * add or remove at most one extra slot.
     */
    private static final ResourceLocation SYSTEM_SLOT_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "immortal_cultivation_mod", "outer_system_slot");

    private OuterSystemData() {
    }

    /**
     * Returns a copy, so edits to the result do not reach the player until save is called; a
     * player with no stored state gets a fresh empty tag.
     */
    public static CompoundTag read(Player player) {
        return player.getPersistentData().contains(ROOT_TAG)
                ? player.getPersistentData().getCompound(ROOT_TAG).copy()
                : new CompoundTag();
    }

    /**
     * Stores a copy, so the caller can keep editing its tag without changing what the player
     * holds.
     */
    public static void save(Player player, CompoundTag state) {
        player.getPersistentData().put(ROOT_TAG, state.copy());
    }

    /**
     * Does nothing when the original has no state, leaving any data already on the replacement
     * untouched.
     */
    public static void copy(Player original, Player replacement) {
        if (original.getPersistentData().contains(ROOT_TAG)) {
            replacement.getPersistentData().put(ROOT_TAG,
                    original.getPersistentData().getCompound(ROOT_TAG).copy());
        }
    }

    /**
     * Scans every slot of the "system" handler and returns the first stack that is the system
     * item; yields empty when the player has no Curios inventory, no "system" handler, or no such
     * stack.
     */
    public static Optional<ItemStack> equipped(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.getStacksHandler("system"))
                .flatMap(handler -> {
                    var stacks = handler.getStacks();
                    for (int slot = 0; slot < stacks.getSlots(); slot++) {
                        ItemStack stack = stacks.getStackInSlot(slot);
                        if (stack.is(ModItems.SYSTEM.get())) {
                            return Optional.of(stack);
                        }
                    }
                    return Optional.empty();
                });
    }

    /**
     * Adds one slot only when this modifier is missing; processSlots applies the change to the
     * slot count.
     */
    public static void ensureSlot(Player player) {
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            boolean present = handler.getModifiers().get("system").stream()
                    .anyMatch(modifier -> SYSTEM_SLOT_MODIFIER.equals(modifier.id()));
            if (!present) {
                handler.addPermanentSlotModifier("system", SYSTEM_SLOT_MODIFIER,
                        1, AttributeModifier.Operation.ADD_VALUE);
                handler.processSlots();
            }
        });
    }

    public static boolean equip(Player player, ItemStack stack) {
        // Single-element array because the lambdas cannot assign a local variable.
        var equipped = new boolean[]{false};
        CuriosApi.getCuriosInventory(player).ifPresent(handler ->
                handler.getStacksHandler("system").ifPresent(stacksHandler -> {
                    // Only slot 0 is tried, and only when it is empty; an occupied slot, zero
                    // slots or a missing handler all return false. A single-count copy is
                    // equipped, so shrinking the source stack is left to the caller.
                    if (stacksHandler.getStacks().getSlots() > 0
                            && stacksHandler.getStacks().getStackInSlot(0).isEmpty()) {
                        handler.setEquippedCurio("system", 0, stack.copyWithCount(1));
                        equipped[0] = true;
                    }
                }));
        return equipped[0];
    }

    public static void removeEquipped(Player player) {
        CuriosApi.getCuriosInventory(player).ifPresent(handler ->
                handler.getStacksHandler("system").ifPresent(stacksHandler -> {
                    // Clears every slot holding the system item, not just the first.
                    for (int slot = 0; slot < stacksHandler.getStacks().getSlots(); slot++) {
                        if (stacksHandler.getStacks().getStackInSlot(slot).is(ModItems.SYSTEM.get())) {
                            handler.setEquippedCurio("system", slot, ItemStack.EMPTY);
                        }
                    }
                }));
    }

    /**
     * Mirror of ensureSlot: removes the modifier only when present, then reapplies slots.
     */
    public static void removeSlot(Player player) {
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            boolean present = handler.getModifiers().get("system").stream()
                    .anyMatch(modifier -> SYSTEM_SLOT_MODIFIER.equals(modifier.id()));
            if (present) {
                handler.removeSlotModifier("system", SYSTEM_SLOT_MODIFIER);
                handler.processSlots();
            }
        });
    }

    /**
     * An equipped item overrides the saved TYPE, so the two can disagree only while the item is
     * equipped.
     */
    public static OuterSystemType type(Player player) {
        Optional<ItemStack> equipped = equipped(player);
        if (equipped.isPresent()) {
            return OuterSystemItem.getType(equipped.get());
        }
        return OuterSystemType.byId(read(player).getString(TYPE));
    }
}
