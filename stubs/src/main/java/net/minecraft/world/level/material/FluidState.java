// Stand-in for the host (Minecraft): the fluid in a block, if any.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public record FluidState(Fluid type) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return type == null;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type != null && TagLoader.contains(tag, BuiltInRegistries.FLUID.getKey(type));
    }
}
