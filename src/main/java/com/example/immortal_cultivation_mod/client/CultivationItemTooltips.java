/*
 * On the client, appends one line to the tooltip of each non-empty stack; CultivationItemRarity
 * supplies the line.
 */
package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.item.CultivationItemRarity;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds each item's rarity tier and gift value to its tooltip. */
@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class CultivationItemTooltips {
    private CultivationItemTooltips() {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // Empty stacks are skipped, so CultivationItemRarity.tooltip never receives one.
        if (!event.getItemStack().isEmpty()) {
            event.getToolTip().add(CultivationItemRarity.tooltip(event.getItemStack()));
        }
    }
}
