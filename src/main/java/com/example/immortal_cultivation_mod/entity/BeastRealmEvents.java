/*
 * Applies a beast's realm to its combat and its loot. On the server, damage credited to a realm
 * beast other than the phantom veil fox is multiplied by BeastRealms.powerScale. When a realm
 * beast or an escaped core entity dies, drops reads its realm and passes each dropped stack
 * through realmDrop. realmDrop swaps meat and cores to the matching tier, stamps fox fur and beast
 * materials with the realm, and removes cores for realm 0. realmDrop is public and also gets
 * called directly with any stack and realm.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.item.BeastMaterialItem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.PhantomVeilFurItem;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "immortal_cultivation_mod")
public final class BeastRealmEvents {
    private BeastRealmEvents() {
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        // Only the entity the source credits is checked, so a projectile counts when its owner is
        // a qualifying beast.
        if (!event.getEntity().level().isClientSide
                && event.getSource().getEntity() instanceof Mob source
                && source instanceof RealmBeast
                && !(source instanceof PhantomVeilFoxEntity)) {
            event.setAmount((float) (event.getAmount() * BeastRealms.powerScale(source)));
        }
    }

    public static ItemStack realmDrop(ItemStack source, int realm) {
        if (!BuiltInRegistries.ITEM.getKey(source.getItem()).getNamespace().equals("immortal_cultivation_mod")) {
            return source; // Only this mod's items are realm-scaled.
        }
        String id = BuiltInRegistries.ITEM.getKey(source.getItem()).getPath();
        // The item's family comes only from the path suffix, so the incoming tier is ignored. A
        // lianqi or a yuanying core both become the realm's core.
        List<Item> familyItems = id.endsWith("_beast_meat") ? meat() : id.endsWith("_yaodan") ? cores() : List.of();
        if (!familyItems.isEmpty()) {
            if (realm == 0 && id.endsWith("_yaodan")) {
                return ItemStack.EMPTY; // Mortal variants carry no beast core.
            }
            // The realm picks the tier index as realm − 1, clamped to 0–8. Realm 0 and 1 both take
            // the first entry, realm 2 takes zhuji, and any realm of 9 or more takes dujie.
            // transmuteCopy keeps the stack's count and components.
            ItemStack drop = source.transmuteCopy(familyItems.get(Math.clamp(realm - 1, 0, 8)), source.getCount());
            // An inherited custom name would hide the new tier's own name, so it is removed. Only
            // realm-0 meat gets the mortal prefix back.
            drop.remove(DataComponents.CUSTOM_NAME);
            if (realm == 0) {
                drop.set(DataComponents.CUSTOM_NAME, BeastRealms.prefix(0,
                        Component.translatable("item.immortal_cultivation_mod.mortal_beast_meat")));
            }
            return drop;
        }
        if (source.is(ModItems.PHANTOM_VEIL_FUR.get())) {
            ItemStack drop = source.copy();
            PhantomVeilFurItem.setRealm(drop, BeastRealms.level(realm));
            return drop;
        }
        if (source.getItem() instanceof BeastMaterialItem
                || source.is(ModItems.YAOYUAN_FIST_BONE.get())) {
            ItemStack drop = source.copy();
            // copyTag hands back a copy, so existing custom data is kept and extended rather than
            // edited in place.
            CompoundTag tag = drop.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt("BeastRealm", realm);
            drop.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return drop;
        }
        return source;
    }

    /**
     * The order matters: index i is the core for realm i + 1. It must stay aligned with meat and
     * with the clamp upper bound of 8.
     */
    private static List<Item> cores() {
        return List.of(ModItems.LIANQI_YAODAN.get(),
                ModItems.ZHUJI_YAODAN.get(),
                ModItems.JINDAN_YAODAN.get(),
                ModItems.YUANYING_YAODAN.get(),
                ModItems.HUASHEN_YAODAN.get(),
                ModItems.LIANXU_YAODAN.get(),
                ModItems.HETI_YAODAN.get(),
                ModItems.DACHENG_YAODAN.get(),
                ModItems.DUJIE_YAODAN.get());
    }

    private static List<Item> meat() {
        return List.of(ModItems.LIANQI_BEAST_MEAT.get(), ModItems.ZHUJI_BEAST_MEAT.get(),
                ModItems.JINDAN_BEAST_MEAT.get(), ModItems.YUANYING_BEAST_MEAT.get(),
                ModItems.HUASHEN_BEAST_MEAT.get(), ModItems.LIANXU_BEAST_MEAT.get(),
                ModItems.HETI_BEAST_MEAT.get(), ModItems.DACHENG_BEAST_MEAT.get(),
                ModItems.DUJIE_BEAST_MEAT.get());
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        int realm;
        if (event.getEntity() instanceof RealmBeast beast) {
            realm = beast.beastRealm();
        } else if (event.getEntity() instanceof EscapedYuanyingCoreEntity core) {
            realm = core.coreRealm();
        } else {
            return;
        }
        // Stacks that become empty are removed through the iterator, so the list is never changed
        // while iterating.
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemEntity drop = iterator.next();
            ItemStack item = realmDrop(drop.getItem(), realm);
            if (item.isEmpty()) {
                iterator.remove();
            } else {
                drop.setItem(item);
            }
        }
    }
}
