// Stand-in for the host (Minecraft): a structure read from data/<namespace>/worldgen/structure/<path>.json.
// It follows start_pool to the pool and its template, but places its plain room in place of the template's blocks (it loads no templates).
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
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
    /** Whether the start pool and its template are shipped, found once as the structure is loaded. */
    private final boolean templateShipped;
    private final int startHeight;
    @Nullable
    private final Heightmap.Types projection;

    /** Reads "start_pool", "start_height" ({"absolute": y}) and, if given, "project_start_to_heightmap". */
    public Structure(JsonObject json) {
        templateShipped = templateShipped(ResourceLocation.parse(json.get("start_pool").getAsString()));
        startHeight = json.getAsJsonObject("start_height").get("absolute").getAsInt();
        projection = json.has("project_start_to_heightmap")
                ? Heightmap.Types.valueOf(json.get("project_start_to_heightmap").getAsString()) : null;
    }

    /** Lays the structure out from the chunk's corner; invalid where the pool or its template is missing or the biome fails the check. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        int x = chunkPos.getMinBlockX(), z = chunkPos.getMinBlockZ();
        int y = startHeight + (projection == null ? 0 : generator.getBaseHeight(x, z, projection, heightAccessor, randomState));
        if (!templateShipped || !validBiome.test(biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, randomState.sampler()))) {
            return StructureStart.INVALID_START;
        }
        return new StructureStart(chunkPos, List.of(new StructurePiece(
                new BoundingBox(x, y, z, x + ROOM_WIDTH - 1, y + ROOM_HEIGHT - 1, z + ROOM_WIDTH - 1))));
    }

    /** Whether data/<ns>/worldgen/template_pool/<path>.json exists and its first element's data/<ns>/structure/<path>.nbt too. */
    private static boolean templateShipped(ResourceLocation startPool) {
        ClassLoader loader = Structure.class.getClassLoader();
        String pool = "data/" + startPool.getNamespace() + "/worldgen/template_pool/" + startPool.getPath() + ".json";
        try (InputStream in = loader.getResourceAsStream(pool)) {
            if (in == null) return false;
            ResourceLocation template = ResourceLocation.parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonObject("element")
                    .get("location").getAsString());
            return loader.getResource("data/" + template.getNamespace() + "/structure/" + template.getPath() + ".nbt") != null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
