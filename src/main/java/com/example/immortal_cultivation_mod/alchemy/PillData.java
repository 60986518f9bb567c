/*
 * Turns a brewed batch into a pill stack: the formula's pill item, in the batch's count, with the
 * formula id nested under one custom-data key.
 */
package com.example.immortal_cultivation_mod.alchemy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** The formula a pill was brewed from, kept in its custom data. */
public final class PillData {
    private static final String TAG = "CultivationPill";

    private PillData() {
    }

    public static ItemStack create(AlchemyChemistry.Batch batch) {
        // Needed because AlchemyChemistry.brew returns count 0 when the materials cover no batch.
        if (batch.count() == 0) {
            return ItemStack.EMPTY;
        }
        // The formula is looked up again by id, so an unknown id throws here.
        ItemStack pill = new ItemStack(AlchemyChemistry.formula(batch.formulaId()).pill().get(), batch.count());
        CompoundTag data = new CompoundTag();
        data.putString("Formula", batch.formulaId());
        CompoundTag custom = new CompoundTag();
        custom.put(TAG, data);
        pill.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return pill;
    }
}
