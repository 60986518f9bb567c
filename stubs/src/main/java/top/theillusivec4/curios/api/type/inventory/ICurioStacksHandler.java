// Stand-in for the host (Curios): the stacks of one slot type, sized by its base size and slot modifiers.
package top.theillusivec4.curios.api.type.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ICurioStacksHandler {
    private final LivingEntity wearer;
    private final int baseSize;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private IDynamicStackHandler stacks;

    public ICurioStacksHandler(LivingEntity wearer, int baseSize) {
        this.wearer = wearer;
        this.baseSize = baseSize;
        this.stacks = new IDynamicStackHandler(baseSize);
    }

    /** The modifiers, and the stacks in slot order (an empty slot as an empty tag); stacks save without registries here. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("modifiers", AttributeModifier.saveAll(modifiers.values()));
        ListTag items = new ListTag();
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            items.add(stacks.getStackInSlot(slot).isEmpty() ? new CompoundTag() : stacks.getStackInSlot(slot).save(null));
        }
        tag.put("stacks", items);
        return tag;
    }

    /** Into a new handler: adds the saved modifiers, resizes, then fills the slots. */
    public void load(CompoundTag tag) {
        AttributeModifier.loadAll(tag.getList("modifiers", Tag.TAG_COMPOUND)).forEach(this::addPermanentModifier);
        update();
        ListTag items = tag.getList("stacks", Tag.TAG_COMPOUND);
        for (int slot = 0; slot < Math.min(items.size(), stacks.getSlots()); slot++) {
            stacks.setStackInSlot(slot, ItemStack.parseOptional(null, items.getCompound(slot)));
        }
    }

    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    public Map<ResourceLocation, AttributeModifier> getModifiers() {
        return modifiers;
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public void removeModifier(ResourceLocation id) {
        modifiers.remove(id);
    }

    /** Resizes to the modified size, as attributes compute it; stacks in removed slots go back to a player's inventory. */
    public void update() {
        double size = baseSize;
        for (AttributeModifier modifier : modifiers.values()) {
            size += modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? modifier.amount() : 0;
        }
        double base = size;
        for (AttributeModifier modifier : modifiers.values()) {
            size += modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE ? base * modifier.amount() : 0;
        }
        for (AttributeModifier modifier : modifiers.values()) {
            size *= modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL ? 1 + modifier.amount() : 1;
        }
        IDynamicStackHandler resized = new IDynamicStackHandler(Math.max(0, (int) size));
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            if (slot < resized.getSlots()) {
                resized.setStackInSlot(slot, stacks.getStackInSlot(slot));
            } else if (wearer instanceof Player player && !stacks.getStackInSlot(slot).isEmpty()) {
                player.getInventory().add(stacks.getStackInSlot(slot));
            }
        }
        stacks = resized;
    }
}
