// Stand-in for the host (Minecraft): the overworld's biomes, chosen from the terrain's height and temperature.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * Minecraft's BiomeSource is abstract; this one picks a biome by fixed surface-height and
 * temperature cut-offs and ignores y.
 */
public class BiomeSource {
    private final Registry<Biome> biomes;

    public BiomeSource(Registry<Biome> biomes) {
        this.biomes = biomes;
    }

    /** Takes quart coordinates (block >> 2). */
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        int surface = sampler.surface(x << 2, z << 2);
        double temperature = sampler.temperature(x << 2, z << 2);
        ResourceKey<Biome> key = surface < 62 ? Biomes.OCEAN : surface >= 115 ? Biomes.STONY_PEAKS
                : surface >= 95 ? Biomes.WINDSWEPT_HILLS : temperature > 0.4 ? Biomes.DESERT
                : temperature < -0.4 ? Biomes.SNOWY_PLAINS : temperature > 0 ? Biomes.PLAINS : Biomes.FOREST;
        return new Holder.Reference<>(key, biomes.get(key.location()));
    }
}
