/*
 * Loads the mod for the client side through ModLoader and checks what comes back: the mod id, that
 * the instance is an ImmortalCultivationMod, and that every holder in ModItems.ITEMS resolves in
 * BuiltInRegistries.ITEM, by its id, to the same item it holds.
 */
package com.example.immortal_cultivation_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.example.immortal_cultivation_mod.item.ModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void hostConstructsTheModAndFillsItsRegisters() {
        // The returned LoadedMod record is what the next two assertions read.
        ModLoader.LoadedMod mod = ModLoader.load(Dist.CLIENT);
        assertEquals("immortal_cultivation_mod", mod.modId());
        assertInstanceOf(ImmortalCultivationMod.class, mod.instance());
        // Every item the mod's register holds is in the item registry under the mod's namespace.
        ModItems.ITEMS.getEntries().forEach(holder ->
                assertEquals(holder.get(), BuiltInRegistries.ITEM.get(holder.getId())));
    }
}
