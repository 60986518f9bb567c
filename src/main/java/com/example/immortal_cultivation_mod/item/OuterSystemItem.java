package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.network.SystemBootPayload;
import com.example.immortal_cultivation_mod.system.OuterSystemData;
import com.example.immortal_cultivation_mod.system.OuterSystemType;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The system item. Picking it up or using it binds a system to a player who has none: the type is
 * rolled from the player's random, a one-item copy goes into the Curios "system" slot, and the
 * client plays the boot screen. A player who already has one keeps it, and the item stays.
 */
@EventBusSubscriber(modid = ImmortalCultivationMod.MOD_ID)
public class OuterSystemItem extends Item {
    private static final String TYPE_TAG = "OuterSystemType";

    public OuterSystemItem(Properties properties) {
        super(properties);
    }

    public static OuterSystemType getType(ItemStack stack) {
        return OuterSystemType.byId(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(TYPE_TAG));
    }

    /**
     * Replaces only the type; other custom data and components stay.
     */
    public static void setType(ItemStack stack, OuterSystemType type) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(TYPE_TAG, type.id());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Creative players use one up too, so a second use cannot bind again.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && bind(serverPlayer, stack)) {
            stack.shrink(1);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Runs only once the item is in the inventory, so a delayed, owned or unfitting item never
     * binds. The collected stack is taken back out of the inventory when it binds.
     */
    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Post event) {
        ItemStack taken = event.getOriginalStack();
        if (!(taken.getItem() instanceof OuterSystemItem) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack held = inventory.getItem(slot);
            if (ItemStack.isSameItemSameComponents(held, taken)) {
                if (bind(player, held)) {
                    held.shrink(1);
                }
                return;
            }
        }
    }

    /**
     * Equips a typed one-item copy of the source and records the binding; the caller uses up the
     * source. The roll is the first draw from the player's random.
     */
    private static boolean bind(ServerPlayer player, ItemStack source) {
        if (OuterSystemData.equipped(player).isPresent()) {
            return false;
        }
        OuterSystemData.ensureSlot(player);
        OuterSystemType[] types = OuterSystemType.values();
        OuterSystemType type = types[player.getRandom().nextInt(types.length)];
        ItemStack system = source.copyWithCount(1);
        setType(system, type);
        if (!OuterSystemData.equip(player, system)) {
            return false;
        }
        CompoundTag state = OuterSystemData.read(player);
        state.putString(OuterSystemData.TYPE, type.id());
        state.putBoolean(OuterSystemData.EVER_BOUND, true);
        state.putBoolean(OuterSystemData.PICKUP_BOUND, true);
        state.putBoolean(OuterSystemData.BOOT_SHOWN, true);
        state.remove(OuterSystemData.DESTROYED);
        OuterSystemData.save(player, state);
        PacketDistributor.sendToPlayer(player, new SystemBootPayload(type.id()));
        return true;
    }
}
