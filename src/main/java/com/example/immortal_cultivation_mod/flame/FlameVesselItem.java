package com.example.immortal_cultivation_mod.flame;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** A vessel that holds one captured flame; an empty vessel holds none. */
public class FlameVesselItem extends Item {
    private static final String TAG = "FlameVessel";

    public FlameVesselItem(Properties properties) {
        super(properties);
    }

    /** A filled vessel looses its flame as a shot the way the player looks; an empty one does nothing. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FlameKind kind = flame(stack);
        if (kind == null) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide()) {
            level.addFreshEntity(new FlameShotEntity(level, player, kind));
        }
        return InteractionResultHolder.success(stack);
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
