// Stand-in for the host (Minecraft): fills a server's world-generation registries from the data on the class path.
package net.minecraft.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.random.Weight;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /**
     * The vanilla biomes the terrain uses (and two it does not place) with the spawns each
     * data/<namespace>/neoforge/biome_modifier/<path>.json adds, and each data/<namespace>/worldgen/structure/<path>.json.
     */
    public static RegistryAccess load() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME, null);
        for (ResourceKey<Biome> key : List.of(Biomes.OCEAN, Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT,
                Biomes.SNOWY_PLAINS, Biomes.WINDSWEPT_HILLS, Biomes.STONY_PEAKS, Biomes.BADLANDS, Biomes.SWAMP)) {
            biomes.register(key.location(), new Biome());
        }
        forEachJson("neoforge/biome_modifier", (id, modifier) -> addSpawns(biomes, modifier));
        Registry<Structure> structures = new Registry<>(Registries.STRUCTURE, null);
        forEachJson("worldgen/structure", (id, json) -> structures.register(id, new Structure(json)));
        return new RegistryAccess(Map.of(Registries.BIOME, biomes, Registries.STRUCTURE, structures));
    }

    /** NeoForge's "neoforge:add_spawns" modifier, as the mod writes it: one spawner for the biomes of a "#tag". */
    private static void addSpawns(Registry<Biome> biomes, JsonObject modifier) {
        // Other modifier types are skipped here, while NeoForge applies every registered modifier
        // type.
        if (!modifier.get("type").getAsString().equals("neoforge:add_spawns")) {
            return;
        }
        // Here the biomes value must be a "#tag" string, while NeoForge also accepts a single
        // biome id or a list.
        TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.parse(modifier.get("biomes").getAsString().substring(1)));
        // Only one spawner object is read, and its minCount and maxCount are ignored; NeoForge
        // also accepts a list of spawners.
        JsonObject spawner = modifier.getAsJsonObject("spawners");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(spawner.get("type").getAsString()));
        biomes.holders().filter(biome -> biome.is(tag)).forEach(biome -> biome.value().getMobSettings().addSpawn(
                type.getCategory(), new MobSpawnSettings.SpawnerData(type, new Weight(spawner.get("weight").getAsInt()))));
    }

    /** Host side: each data/<namespace>/<folder>/<path>.json on the class path, by <namespace>:<path>. */
    public static void forEachJson(String folder, BiConsumer<ResourceLocation, JsonObject> consumer) {
        try {
            for (URL url : Collections.list(RegistryDataLoader.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                        Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path namespace : namespaces.toList()) {
                        Path root = namespace.resolve(folder);
                        if (!Files.isDirectory(root)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(root)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                                String path = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                                consumer.accept(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - ".json".length())),
                                        JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
