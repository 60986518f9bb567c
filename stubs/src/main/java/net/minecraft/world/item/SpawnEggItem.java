// Stand-in for the host (Minecraft): an egg that spawns its entity type; the stack's entity data may name another type.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.component.CustomData;

public class SpawnEggItem extends Item {
    private static final List<SpawnEggItem> EGGS = new ArrayList<>();
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        EGGS.add(this);
    }

    @Nullable
    public static SpawnEggItem byId(@Nullable EntityType<?> type) {
        // With two eggs of one type this finds the first made, while Minecraft keeps the last one
        // made.
        return EGGS.stream().filter(egg -> egg.getDefaultType() == type).findFirst().orElse(null);
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.ENTITY_DATA, CustomData.EMPTY);
        String id = data.copyTag().getString("id");
        return id.isEmpty() ? getDefaultType() : BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(getDefaultType());
    }
}
