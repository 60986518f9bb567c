// Stand-in for the host (Minecraft): a structure read from data/<namespace>/worldgen/structure/<path>.json.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    /** The placeholder room that stands in for the start pool's template (the stand-in loads no templates). */
    private static final int ROOM_WIDTH = 21, ROOM_HEIGHT = 11;
    private final int startHeight;
    @Nullable
    private final Heightmap.Types projection;

    /** Reads "start_height" ({"absolute": y}) and, if given, "project_start_to_heightmap". */
    public Structure(JsonObject json) {
        startHeight = json.getAsJsonObject("start_height").get("absolute").getAsInt();
        projection = json.has("project_start_to_heightmap")
                ? Heightmap.Types.valueOf(json.get("project_start_to_heightmap").getAsString()) : null;
    }

    /** Lays the structure out from the chunk's corner; invalid where the biome there fails the check. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        int x = chunkPos.getMinBlockX(), z = chunkPos.getMinBlockZ();
        int y = startHeight + (projection == null ? 0 : generator.getBaseHeight(x, z, projection, heightAccessor, randomState));
        if (!validBiome.test(biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, randomState.sampler()))) {
            return StructureStart.INVALID_START;
        }
        return new StructureStart(chunkPos, List.of(new StructurePiece(
                new BoundingBox(x, y, z, x + ROOM_WIDTH - 1, y + ROOM_HEIGHT - 1, z + ROOM_WIDTH - 1))));
    }
}
