package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.entity.BeastRealms;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * One egg per beast species. The realm it spawns is kept in the stack's entity data ("BeastRealm"), which the
 * spawned beast loads; without one the beast takes a random variant. Using the egg in the air cycles the realm.
 */
public class BeastSpawnEggItem extends DeferredSpawnEggItem {
    private static final String REALM = "BeastRealm";

    public BeastSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, Properties properties) {
        super(type, 0x5A1E14, 0xD9A441, properties);
    }

    /** The selected realm, or -1 for a random variant. */
    public static int selectedRealm(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.ENTITY_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(REALM) ? tag.getInt(REALM) : -1;
    }

    /** Selects a realm for the stack's egg; a negative realm returns it to random. */
    public static void selectRealm(ItemStack stack, int realm) {
        CompoundTag tag = stack.getOrDefault(DataComponents.ENTITY_DATA, CustomData.EMPTY).copyTag();
        if (realm < 0) {
            tag.remove(REALM);
        } else {
            tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(((SpawnEggItem) stack.getItem()).getType(stack)).toString());
            tag.putInt(REALM, realm);
        }
        stack.set(DataComponents.ENTITY_DATA, tag.contains(REALM) ? CustomData.of(tag) : null);
    }

    /** Random, then each of the species' realms in order, then back to random. */
    public void cycleRealm(ItemStack stack) {
        List<Integer> realms = BeastRealms.variants(getType(stack));
        int next = realms.indexOf(selectedRealm(stack)) + 1;
        selectRealm(stack, next < realms.size() ? realms.get(next) : -1);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        cycleRealm(stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        int realm = selectedRealm(stack);
        return realm < 0 ? super.getName(stack) : BeastRealms.prefix(realm, super.getName(stack));
    }
}
