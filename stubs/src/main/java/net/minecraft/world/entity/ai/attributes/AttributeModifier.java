// Stand-in for the host (Minecraft): a named change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** The modifiers as saved with their holder: a list of id, amount and operation. */
    public static ListTag saveAll(Collection<AttributeModifier> modifiers) {
        ListTag list = new ListTag();
        for (AttributeModifier modifier : modifiers) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", modifier.id().toString());
            tag.putDouble("amount", modifier.amount());
            // The game writes the operation as its lower-case name, such as add_value, while this
            // stub writes the constant's name.
            tag.putString("operation", modifier.operation().name());
            list.add(tag);
        }
        return list;
    }

    public static List<AttributeModifier> loadAll(ListTag list) {
        List<AttributeModifier> modifiers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            modifiers.add(new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"),
                    Operation.valueOf(tag.getString("operation"))));
        }
        return modifiers;
    }

    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
