/*
 * Wires the mod into the loader: the constructor, given the mod event bus, attaches each deferred
 * register so its entries are created when registration fires on that bus. It then subscribes
 * handlers for entity attributes, spawn placements and network payloads. The registers and
 * handlers themselves live in their own classes.
 */
package com.example.immortal_cultivation_mod;

import com.example.immortal_cultivation_mod.block.ModBlockEntities;
import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.entity.BeastSpawnRules;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.ModRecipeSerializers;
import com.example.immortal_cultivation_mod.network.FlameImpactPayload;
import com.example.immortal_cultivation_mod.network.SystemBootPayload;
import com.example.immortal_cultivation_mod.network.TalismanPayloads;
import com.example.immortal_cultivation_mod.screen.ModMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The mod's start: the host constructs it with the mod bus, and it attaches the mod's registers and listeners. */
@Mod(ImmortalCultivationMod.MOD_ID)
public final class ImmortalCultivationMod {
    /**
     * Must match the namespace that other registers spell out as a literal, such as
     * ModBlockEntities, or their ids land under a different namespace.
     */
    public static final String MOD_ID = "immortal_cultivation_mod";

    public ImmortalCultivationMod(IEventBus modBus) {
        ModItems.ITEMS.register(modBus);
        // A second, separate ITEMS register; if it is not attached here, its items never reach the
        // item registry.
        com.example.immortal_cultivation_mod.magicritual.item.ModItems.ITEMS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModMenuTypes.MENU_TYPES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modBus);
        modBus.addListener(EntityAttributeCreationEvent.class, ModEntities::registerAttributes);
        modBus.addListener(RegisterSpawnPlacementsEvent.class, BeastSpawnRules::register);
        // Three listeners share one event type, and each adds its own payload types, so dropping
        // one leaves that payload unregistered.
        modBus.addListener(RegisterPayloadHandlersEvent.class, SystemBootPayload::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, TalismanPayloads::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, FlameImpactPayload::register);
    }
}
