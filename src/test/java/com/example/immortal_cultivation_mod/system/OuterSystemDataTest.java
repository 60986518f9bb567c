/*
 * Checks how OuterSystemData handles the Curios "system" slot and the player's system type.
 * ensureSlot adds the slot once, removeSlot takes back only that mod's modifier, and equip fails
 * while no slot exists. type reads the equipped system stack first, then the type saved in the
 * player's state, then a default. Each test makes its own player on one server, which load creates
 * once for the class.
 */
package com.example.immortal_cultivation_mod.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.OuterSystemItem;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class OuterSystemDataTest {
    private static MinecraftServer server;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
        // Every player() made by either test lives on this one server.
        server = new MinecraftServer();
    }

    private static ServerPlayer player() {
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "slots"),
                ClientInformation.createDefault());
    }

    /**
     * Makes a stack of the mod's system item and sets its type with OuterSystemItem.setType.
     */
    private static ItemStack system(OuterSystemType type) {
        ItemStack stack = new ItemStack(ModItems.SYSTEM.get());
        OuterSystemItem.setType(stack, type);
        return stack;
    }

    private static int systemSlots(ICuriosItemHandler curios) {
        // orElseThrow fails the test outright if the inventory has no "system" slot type at all.
        return curios.getStacksHandler("system").orElseThrow().getStacks().getSlots();
    }

    @Test
    void ensureSlotAddsOneSlotOnceAndRemoveSlotTakesOnlyTheModsOwn() {
        ServerPlayer player = player();
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        assertEquals(0, systemSlots(curios));
        // There is no slot yet, so equip returns false.
        assertFalse(OuterSystemData.equip(player, system(OuterSystemType.KILL_GROWTH)));

        OuterSystemData.ensureSlot(player);
        // The second call adds nothing, so the count stays at 1.
        OuterSystemData.ensureSlot(player);
        assertEquals(1, systemSlots(curios));

        // A modifier with another mod's id adds a second slot; processSlots applies it, so the
        // count reads 2.
        curios.addPermanentSlotModifier("system", ResourceLocation.fromNamespaceAndPath("other_mod", "extra"),
                1, AttributeModifier.Operation.ADD_VALUE);
        curios.processSlots();
        assertEquals(2, systemSlots(curios));
        OuterSystemData.removeSlot(player);
        // The count ends at 1, not 0: removeSlot drops only the mod's own modifier, and the
        // repeated call finds nothing left to remove.
        OuterSystemData.removeSlot(player);
        assertEquals(1, systemSlots(curios));
    }

    @Test
    void typePrefersTheEquippedSystemAndFallsBackToTheSavedOne() {
        ServerPlayer player = player();
        // With nothing saved and nothing equipped, type falls back to DAILY_SIGN_IN.
        assertEquals(OuterSystemType.DAILY_SIGN_IN, OuterSystemData.type(player));
        CompoundTag state = new CompoundTag();
        // The saved state stores the type's id under OuterSystemData.TYPE.
        state.putString(OuterSystemData.TYPE, OuterSystemType.SYSTEM_SHOP.id());
        OuterSystemData.save(player, state);
        assertEquals(OuterSystemType.SYSTEM_SHOP, OuterSystemData.type(player));

        OuterSystemData.ensureSlot(player);
        assertTrue(OuterSystemData.equip(player, system(OuterSystemType.KILL_GROWTH)));
        // The single slot is already taken, so the second equip fails and the first stack stays.
        assertFalse(OuterSystemData.equip(player, system(OuterSystemType.LIFE_SIMULATION)));
        // The equipped KILL_GROWTH wins over the saved SYSTEM_SHOP.
        assertEquals(OuterSystemType.KILL_GROWTH, OuterSystemData.type(player));

        OuterSystemData.removeEquipped(player);
        assertTrue(OuterSystemData.equipped(player).isEmpty());
        // With the slot emptied, type falls back to the saved SYSTEM_SHOP.
        assertEquals(OuterSystemType.SYSTEM_SHOP, OuterSystemData.type(player));
    }
}
