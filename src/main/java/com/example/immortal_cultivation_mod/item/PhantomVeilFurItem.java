package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.entity.BeastRealms;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Fur of the phantom veil fox; it keeps the cultivation level of the fox it came from, shown before its name. */
public class PhantomVeilFurItem extends Item {
    private static final String REALM = "Realm";

    public PhantomVeilFurItem(Properties properties) {
        super(properties);
    }

    public static void setRealm(ItemStack stack, String level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(REALM, level);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** The realm index of the stored level, or -1 for fur without one. */
    public static int realmIndex(ItemStack stack) {
        String level = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(REALM);
        return level.isEmpty() ? -1 : CultivationLevels.getRealmIndex(level);
    }

    @Override
    public Component getName(ItemStack stack) {
        int realm = realmIndex(stack);
        return realm < 0 ? super.getName(stack) : BeastRealms.prefix(realm, super.getName(stack));
    }
}
