// Stand-in for the host (Curios): an entity's curios inventory, one stacks handler per slot type.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class ICuriosItemHandler {
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer, Map<String, Integer> slotSizes) {
        slotSizes.forEach((id, size) -> curios.put(id, new ICurioStacksHandler(wearer, size)));
    }

    /** Each slot type's modifiers and stacks, under its identifier. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        curios.forEach((id, handler) -> tag.put(id, handler.save()));
        return tag;
    }

    public void load(CompoundTag tag) {
        curios.forEach((id, handler) -> handler.load(tag.getCompound(id)));
    }

    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    /** The slot modifiers of every slot type, keyed by slot type. */
    public Multimap<String, AttributeModifier> getModifiers() {
        Multimap<String, AttributeModifier> modifiers = LinkedHashMultimap.create();
        curios.forEach((id, handler) -> modifiers.putAll(id, handler.getModifiers().values()));
        return modifiers;
    }

    public void addPermanentSlotModifier(String identifier, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        getStacksHandler(identifier).ifPresent(handler -> handler.addPermanentModifier(new AttributeModifier(id, amount, operation)));
    }

    public void removeSlotModifier(String identifier, ResourceLocation id) {
        getStacksHandler(identifier).ifPresent(handler -> handler.removeModifier(id));
    }

    /** Applies changed slot modifiers: each slot type is resized to its modified size. */
    public void processSlots() {
        curios.values().forEach(ICurioStacksHandler::update);
    }

    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        getStacksHandler(identifier).ifPresent(handler -> handler.getStacks().setStackInSlot(index, stack));
    }
}
