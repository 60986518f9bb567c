package com.example.immortal_cultivation_mod.alchemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.item.ModItems;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Brewing batches from materials, and the pills made from them. */
class AlchemyChemistryTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void brewCountsBatchesSumsElementsAndGradesByConflict() {
        AlchemyChemistry.Formula qingling = AlchemyChemistry.formula("qingling");
        AlchemyChemistry.Batch one = AlchemyChemistry.brew(qingling, qingling.required());
        // 2 lingzhi give wood 6 and yang 8, 3 nuomi give earth 6 and yin 3: yin and yang cancel 3 of 23.
        assertEquals(Map.of(AlchemyChemistry.Element.WOOD, 6D, AlchemyChemistry.Element.YANG, 8D,
                AlchemyChemistry.Element.EARTH, 6D, AlchemyChemistry.Element.YIN, 3D), one.elements());
        assertEquals(3D, one.toxicity());
        assertEquals(100D * 17 / 23, one.quality(), 1e-9);
        assertEquals("common", one.grade());
        AlchemyChemistry.Batch twice = AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 5, ModItems.NUOMI.get(), 6));
        assertEquals(2, twice.count());
        AlchemyChemistry.Batch yangOnly = AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 2));
        assertTrue(yangOnly.failed() && yangOnly.count() == 0 && yangOnly.grade().equals("superior"));
        assertTrue(PillData.create(yangOnly).isEmpty());
        assertEquals(7D, AlchemyChemistry.conflict(Map.of(AlchemyChemistry.Element.FIRE, 4D, AlchemyChemistry.Element.WATER, 9D,
                AlchemyChemistry.Element.YANG, 3D, AlchemyChemistry.Element.YIN, 5D)));
        assertThrows(IllegalArgumentException.class, () -> AlchemyChemistry.formula("unknown"));
    }

    @Test
    void pillsKeepTheirBatch() {
        AlchemyChemistry.Formula qingling = AlchemyChemistry.formula("qingling");
        ItemStack pills = PillData.create(AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 4, ModItems.NUOMI.get(), 6)));
        assertTrue(pills.is(ModItems.QINGLING_PILL.get()) && pills.getCount() == 2);
        CompoundTag data = pills.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("CultivationPill");
        assertEquals(List.of("qingling", 16D, "QI_RECOVERY,CLEAR_MIND"),
                List.of(data.getString("Formula"), data.getCompound("Elements").getDouble("YANG"), data.getString("Effects")));
    }
}
