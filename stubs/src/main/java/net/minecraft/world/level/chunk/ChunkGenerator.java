// Stand-in for the host (Minecraft): the overworld generator, answering heights from the terrain noise.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public int getSeaLevel() {
        return 63;
    }

    /** The lowest free height of the column: one above its top block of the heightmap's kind (water up to sea level - 1). */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        int top = randomState.sampler().surface(x, z);
        if (type == Heightmap.Types.WORLD_SURFACE_WG) {
            top = Math.max(top, getSeaLevel() - 1);
        }
        return Math.clamp(top + 1, level.getMinBuildHeight(), level.getMaxBuildHeight());
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState) - 1;
    }
}
