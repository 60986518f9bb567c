package com.example.immortal_cultivation_mod.flame;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A vessel that holds one captured flame; an empty vessel holds none. */
public class FlameVesselItem extends Item {
    private static final String TAG = "FlameVessel";

    public FlameVesselItem(Properties properties) {
        super(properties);
    }

    /** Puts the flame into the vessel; the id tells one captured flame from another of its kind. */
    public static void fill(ItemStack stack, FlameKind flame, UUID flameId) {
        CompoundTag custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag held = new CompoundTag();
        held.putString("Flame", flame.id());
        held.putUUID("FlameId", flameId);
        custom.put(TAG, held);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
    }

    /** The flame the vessel holds, or null when it is empty. */
    @Nullable
    public static FlameKind flame(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null || !custom.contains(TAG)) {
            return null;
        }
        return FlameKind.fromId(custom.copyTag().getCompound(TAG).getString("Flame"));
    }
}
