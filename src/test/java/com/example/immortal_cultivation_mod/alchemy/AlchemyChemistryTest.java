/*
 * Brews the qingling formula from a map of material counts and wraps the result in a stack with
 * PillData.create. Five LINGZHI with six NUOMI must give a stack of two QINGLING_PILL, while two
 * LINGZHI alone must give an empty stack.
 */
package com.example.immortal_cultivation_mod.alchemy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.item.ModItems;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** Brewing pills from materials. */
class AlchemyChemistryTest {
    @Test
    void brewGivesThePillsTheMaterialsCoverAndNoneWhenTheyCoverNone() {
        // Loads the mod first so the ModItems holders read below are filled.
        ModLoader.load(Dist.CLIENT);
        AlchemyChemistry.Formula qingling = AlchemyChemistry.formula("qingling");
        ItemStack pills = PillData.create(AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 5, ModItems.NUOMI.get(), 6)));
        assertTrue(pills.is(ModItems.QINGLING_PILL.get()) && pills.getCount() == 2);
        assertTrue(PillData.create(AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 2))).isEmpty());
    }
}
