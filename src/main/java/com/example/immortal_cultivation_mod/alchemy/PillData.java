package com.example.immortal_cultivation_mod.alchemy;

import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The brew a pill came from, kept in its custom data. */
public final class PillData {
    private static final String TAG = "CultivationPill";

    private PillData() {
    }

    public static ItemStack create(AlchemyChemistry.Batch batch) {
        if (batch.failed()) {
            return ItemStack.EMPTY;
        }
        ItemStack pill = new ItemStack(AlchemyChemistry.formula(batch.formulaId()).pill().get(), batch.count());
        CompoundTag data = new CompoundTag();
        data.putString("Formula", batch.formulaId());
        data.putDouble("Quality", batch.quality());
        data.putDouble("Toxicity", batch.toxicity());
        data.putString("Grade", batch.grade());
        CompoundTag elements = new CompoundTag();
        batch.elements().forEach((element, amount) -> elements.putDouble(element.name(), amount));
        data.put("Elements", elements);
        data.putString("Effects", batch.effects().stream().map(Enum::name).collect(Collectors.joining(",")));
        CompoundTag custom = new CompoundTag();
        custom.put(TAG, data);
        pill.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return pill;
    }
}
