package com.example.immortal_cultivation_mod.alchemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry.Element;
import com.example.immortal_cultivation_mod.item.ModItems;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** Brewing batches from materials, and the pills made from them. */
class AlchemyChemistryTest {
    @Test
    void brewCountsBatchesSumsElementsAndGradesByConflict() {
        ModLoader.load(Dist.CLIENT);
        AlchemyChemistry.Formula qingling = AlchemyChemistry.formula("qingling");
        AlchemyChemistry.Batch one = AlchemyChemistry.brew(qingling, qingling.required());
        // 2 lingzhi give wood 6 and yang 8, 3 nuomi give earth 6 and yin 3: yin and yang cancel 3 of 23.
        assertEquals(Map.of(Element.WOOD, 6D, Element.YANG, 8D, Element.EARTH, 6D, Element.YIN, 3D), one.elements());
        assertEquals(List.of(1, 3D, 100D * 17 / 23, "common"), List.of(one.count(), one.toxicity(), one.quality(), one.grade()));
        AlchemyChemistry.Batch yangOnly = AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 2));
        assertTrue(yangOnly.failed() && yangOnly.grade().equals("superior") && PillData.create(yangOnly).isEmpty());
        assertEquals(7D, AlchemyChemistry.conflict(Map.of(Element.FIRE, 4D, Element.WATER, 9D, Element.YANG, 3D, Element.YIN, 5D)));

        ItemStack pills = PillData.create(AlchemyChemistry.brew(qingling, Map.of(ModItems.LINGZHI.get(), 5, ModItems.NUOMI.get(), 6)));
        assertTrue(pills.is(ModItems.QINGLING_PILL.get()) && pills.getCount() == 2);
        CompoundTag data = pills.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("CultivationPill");
        assertEquals(List.of("qingling", 20D, "QI_RECOVERY,CLEAR_MIND"),
                List.of(data.getString("Formula"), data.getCompound("Elements").getDouble("YANG"), data.getString("Effects")));
    }
}
