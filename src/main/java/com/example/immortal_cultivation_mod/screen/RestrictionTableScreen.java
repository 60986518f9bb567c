/*
 * The client screen for the restriction table menu, registered against its menu type during the
 * mod bus screen registration event. It draws only flat fills: a grey panel over the image area
 * and a darker square behind every slot in the menu. Items and labels are drawn by the base screen
 * class.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The restriction table's screen: a plain panel with a frame for each slot (no art yet). */
@EventBusSubscriber(modid = ImmortalCultivationMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RestrictionTableScreen extends AbstractContainerScreen<RestrictionTableMenu> {
    public RestrictionTableScreen(RestrictionTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.RESTRICTION_TABLE.get(), RestrictionTableScreen::new);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            // Each square reaches one pixel past the 16-pixel slot on every side, so it is 18
            // pixels across. Example: the target slot at 44, 35 gets a square from 43, 34 to 61,
            // 52, measured from the panel's corner.
            graphics.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF8B8B8B);
        }
    }
}
