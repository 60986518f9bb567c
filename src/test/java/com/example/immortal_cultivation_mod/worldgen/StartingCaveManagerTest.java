/*
 * Checks StartingCaveManager, which places one starting cave near spawn when a server starts. It
 * records pending, placed and position in saved data named "immortal_cultivation_starting_cave".
 * Server tests run initServer and read that state back. Other tests call the static helpers
 * directly: candidateChunks gives 24 sites in three rings, withinRange checks a box against spawn,
 * and ensure, given a pending State, adopts an existing start or builds the best site. All worlds
 * share SEED, so the site chunks, scores and ties asserted below hold for that seed.
 */
package com.example.immortal_cultivation_mod.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartingCaveManagerTest {
    /**
     * The specific site chunks, score ties and counts asserted in later tests hold only for this
     * seed.
     */
    private static final long SEED = 4L;

    @BeforeAll
    static void loadMod() {
        ModLoader.load(Dist.CLIENT);
    }

    private static MinecraftServer server(LevelStorageSource.LevelStorageAccess storage, boolean structures) {
        // The structures flag goes into WorldOptions; false gives a world with structures turned
        // off.
        return new MinecraftServer(storage, new WorldOptions(SEED, structures));
    }

    private static StartingCaveManager.State state(ServerLevel level) {
        // Reads the same saved data the manager writes, under the same name; a world with none
        // yields a fresh State.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                StartingCaveManager.State::new, StartingCaveManager.State::load), "immortal_cultivation_starting_cave");
    }

    private static Structure cave(ServerLevel level) {
        // Looks the cave up in the structure registry by StartingCaveManager.CAVE.
        return level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(StartingCaveManager.CAVE);
    }

    private static StructureStart layout(ServerLevel level, ChunkPos chunk) {
        var generator = level.getChunkSource().getGenerator();
        // Lays the cave out as though it starts in this chunk, without placing blocks. The biome
        // check accepts every biome, so the layout depends only on the chunk and the seed.
        return cave(level).generate(level.registryAccess(), generator, generator.getBiomeSource(),
                level.getChunkSource().randomState(), level.getStructureManager(), SEED, chunk, 0, level, biome -> true);
    }

    private static StructureStart register(ServerLevel level, ChunkPos chunk) {
        StructureStart start = layout(level, chunk);
        // Records the start in the structure manager at section y 0 and on the chunk, as if
        // worldgen had begun one there. No blocks are placed, so its box stays empty.
        level.structureManager().setStartForStructure(SectionPos.of(chunk, 0), cave(level), start, level.getChunk(chunk.x, chunk.z));
        return start;
    }

    private static long solidBlocks(ServerLevel level, BoundingBox box) {
        // Counts non-air blocks over the box, both ends included, visiting every position; a 25 by
        // 13 by 25 box checks 8,125 positions.
        return IntStream.rangeClosed(box.minX(), box.maxX()).boxed().flatMap(x -> IntStream.rangeClosed(box.minY(), box.maxY())
                .boxed().flatMap(y -> IntStream.rangeClosed(box.minZ(), box.maxZ()).mapToObj(z -> new BlockPos(x, y, z))))
                .filter(pos -> !level.getBlockState(pos).isAir()).count();
    }

    private static StartingCaveManager.State pending() {
        StartingCaveManager.State state = new StartingCaveManager.State();
        // ensure acts on a State marked pending, which lets tests drive it without a server start.
        state.pending = true;
        return state;
    }

    @Test
    void newWorldGetsItsCaveNearSpawnAtServerStart() {
        MinecraftServer server = server(new LevelStorageSource.LevelStorageAccess(), true);
        server.initServer();
        ServerLevel level = server.overworld();
        StartingCaveManager.State state = state(level);
        // A new world with structures ends its first start placed and no longer pending.
        assertTrue(state.placed && !state.pending);
        StructureStart start = level.structureManager().getStructureAt(state.position, cave(level));
        BoundingBox box = start.getBoundingBox();
        assertTrue(start.isValid() && StartingCaveManager.withinRange(level.getSharedSpawnPos(), box));
        // The stored position is the centre of the cave's box, not the chunk origin.
        assertEquals(box.getCenter(), state.position);
        assertSame(start, level.getChunk(start.getChunkPos().x, start.getChunkPos().z).getStartForStructure(cave(level)));
        // Every chunk under the cave refers to its start, so lookups from any corner find it.
        assertSame(start, level.structureManager().getStructureAt(new BlockPos(box.minX(), box.minY(), box.maxZ()), cave(level)));
        assertSame(start, level.structureManager().getStructureAt(new BlockPos(box.maxX(), box.maxY(), box.minZ()), cave(level)));
        // More than 100 non-air blocks shows the cave was built, not only registered.
        assertTrue(solidBlocks(level, box) > 100);
    }

    @Test
    void theSavedCaveIsNeverBuiltAgainOnLaterStarts() {
        LevelStorageSource.LevelStorageAccess storage = new LevelStorageSource.LevelStorageAccess();
        MinecraftServer first = server(storage, true);
        first.initServer();
        // The position is kept before stopping so it can be compared after the second start on the
        // same storage.
        BlockPos cave = state(first.overworld()).position;
        first.stopServer();
        MinecraftServer second = server(storage, true);
        second.initServer();
        StartingCaveManager.State state = state(second.overworld());
        assertTrue(state.placed && !state.pending);
        // The second start reads the same position back from saved data instead of choosing again.
        assertEquals(cave, state.position);
        // The stand-in keeps no blocks between runs: any block here would be a second build.
        assertEquals(0, solidBlocks(second.overworld(), new BoundingBox(cave.getX() - 12, cave.getY() - 6, cave.getZ() - 12,
                cave.getX() + 12, cave.getY() + 6, cave.getZ() + 12)));
    }

    @Test
    void worldsNotNewlyCreatedWithStructuresNeverGetOne() {
        // A world saved before the mod was added: its level.dat says it was set up already.
        LevelStorageSource.LevelStorageAccess storage = new LevelStorageSource.LevelStorageAccess();
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Seed", SEED);
        levelData.putBoolean("GenerateStructures", true);
        levelData.putBoolean("initialized", true);
        storage.write("level.dat", levelData);
        // This server shares the storage holding the written level.dat, so it starts as an
        // existing world.
        MinecraftServer existing = server(storage, true);
        existing.initServer();
        // This world is brand new but has structures turned off.
        MinecraftServer noStructures = server(new LevelStorageSource.LevelStorageAccess(), false);
        noStructures.initServer();
        for (MinecraftServer server : List.of(existing, noStructures)) {
            StartingCaveManager.State state = state(server.overworld());
            // Neither world is ever queued: pending and placed both stay false.
            assertFalse(state.pending || state.placed);
        }
    }

    @Test
    void withNoSiteThatQualifiesTheWorldStaysPendingLogsItAndRetriesNextStart() {
        LevelStorageSource.LevelStorageAccess storage = new LevelStorageSource.LevelStorageAccess();
        MinecraftServer server = server(storage, true);
        // A 64-block border leaves no candidate site inside it, since even the nearest ring lies
        // about 192 blocks from spawn.
        server.overworld().getWorldBorder().setSize(64);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured so the warning can be checked, and the finally block restores it
        // even if initServer throws.
        System.setErr(new PrintStream(log, true));
        try {
            server.initServer();
        } finally {
            System.setErr(err);
        }
        StartingCaveManager.State state = state(server.overworld());
        // The world stays pending rather than placed, so the next start tries again.
        assertTrue(state.pending && !state.placed);
        assertTrue(log.toString().contains("WARN") && log.toString().contains("No safe starting cave site"), log::toString);
        server.stopServer();
        MinecraftServer next = server(storage, true);
        // The next server gets back the full-size border, 5.9999968E7 being vanilla's default
        // diameter.
        next.overworld().getWorldBorder().setSize(5.9999968E7);
        next.initServer();
        // The saved pending flag makes this start retry, and now a site fits.
        assertTrue(state(next.overworld()).placed);
    }

    @Test
    void withThePoolOrItsTemplateTakenAwayNoCaveIsLaidOutAndTheWorldStaysPending() throws Exception {
        // Each pass takes away one shipped resource: first the template pool, then the template it
        // uses.
        for (String file : List.of("worldgen/template_pool/cave/start.json", "structure/cave/start.nbt")) {
            // Needs the test resources to be plain files on disk, because a resource inside a jar
            // has no default-filesystem Path.
            Path shipped = Path.of(getClass().getClassLoader().getResource("data/immortal_cultivation_mod/" + file).toURI());
            Path aside = shipped.resolveSibling("start.aside");
            // The file is moved back in the finally block, so the next pass and later tests see it
            // again.
            Files.move(shipped, aside);
            try {
                MinecraftServer server = server(new LevelStorageSource.LevelStorageAccess(), true);
                server.initServer();
                StartingCaveManager.State state = state(server.overworld());
                // The message names the removed file if the assertion fails.
                assertTrue(state.pending && !state.placed, file);
            } finally {
                Files.move(aside, shipped);
            }
        }
    }

    @Test
    void candidatesAreThreeRingsOfEightShiftedWithSpawnAndTurnedBySeed() {
        // This spawn sits off chunk boundaries and has a negative x.
        BlockPos spawn = new BlockPos(-9_321, 70, 5_407);
        List<ChunkPos> sites = StartingCaveManager.candidateChunks(spawn, 42L);
        // All 24 sites are distinct.
        assertEquals(24, new HashSet<>(sites).size());
        assertEquals(sites, StartingCaveManager.candidateChunks(spawn, 42L));
        // The same seed always gives the same sites; another seed turns the rings.
        assertNotEquals(sites, StartingCaveManager.candidateChunks(spawn, 43L));
        // Moving spawn by whole chunks moves every site by as many chunks.
        assertEquals(sites.stream().map(c -> new ChunkPos(c.x + 10, c.z - 20)).toList(),
                StartingCaveManager.candidateChunks(spawn.offset(160, 0, -320), 42L));
        // Site i lies in ring i / 8, at about 192, 448 or 768 blocks. The distance runs from the
        // chunk centre (min + 8) to spawn, and the 12-block tolerance allows for sites snapping to
        // chunks.
        for (int i = 0; i < sites.size(); i++) {
            ChunkPos site = sites.get(i);
            assertEquals(new int[]{192, 448, 768}[i / 8], Math.hypot(site.getMinBlockX() + 8 - spawn.getX(),
                    site.getMinBlockZ() + 8 - spawn.getZ()), 12.0);
            // Even a box reaching 80 blocks past its chunk on every side, at full height, stays
            // within range for every ring.
            assertTrue(StartingCaveManager.withinRange(spawn, new BoundingBox(site.getMinBlockX() - 80, -64,
                    site.getMinBlockZ() - 80, site.getMaxBlockX() + 80, 319, site.getMaxBlockZ() + 80)));
        }
    }

    @Test
    void rangeCountsItsEdgeIgnoresHeightAndRejectsAnyCornerOutside() {
        // These cases pin the limit at a horizontal distance of 1,000 blocks, inclusive. Here the
        // far edge is at (1000, 0), whose square is exactly 1,000,000, and it passes.
        assertTrue(StartingCaveManager.withinRange(BlockPos.ZERO, new BoundingBox(1_000, 0, 0, 1_000, 16, 0)));
        // The corner (1000, 1) squares to 1,000,001, which is over the limit, and one corner out
        // is enough to reject the box.
        assertFalse(StartingCaveManager.withinRange(BlockPos.ZERO, new BoundingBox(1_000, 0, 1, 1_030, 16, 29)));
        // The corner (708, 708) squares to 2 × 708² = 1,002,528, so the box is rejected even
        // though it contains spawn.
        assertFalse(StartingCaveManager.withinRange(BlockPos.ZERO, new BoundingBox(-10, 0, -10, 708, 0, 708)));
        // Only x and z count, so spawn at y 300 does not matter; the corner (700, 700) gives
        // 980,000, which is within range.
        assertTrue(StartingCaveManager.withinRange(new BlockPos(0, 300, 0), new BoundingBox(-700, -64, -700, 700, 319, 700)));
        // 65,536 squared is 2^32, which would wrap to 0 in int arithmetic.
        assertFalse(StartingCaveManager.withinRange(BlockPos.ZERO, new BoundingBox(65_536, 0, 0, 65_536, 0, 0)));
    }

    @Test
    void theDrySmoothCaveBiomeSiteWinsAndTiesKeepRingOrder() {
        // initServer is not called, so the test drives ensure by hand on a pending State.
        ServerLevel level = server(new LevelStorageSource.LevelStorageAccess(), true).overworld();
        var generator = level.getChunkSource().getGenerator();
        var randomState = level.getChunkSource().randomState();
        TagKey<net.minecraft.world.level.biome.Biome> caveBiomes = TagKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "has_structure/cave"));
        List<ChunkPos> sites = StartingCaveManager.candidateChunks(BlockPos.ZERO, SEED);
        // The rule: +10,000 under water, +100 outside the cave biomes, +4 per block of height spread.
        List<Integer> scores = sites.stream().map(site -> {
            // Each site is scored from its laid-out box.
            BoundingBox box = layout(level, site).getBoundingBox();
            int[] xs = {box.minX(), box.maxX()}, zs = {box.minZ(), box.maxZ()};
            // Samples OCEAN_FLOOR_WG height at the four corners: i / 2 picks the x and i % 2 the
            // z, giving (minX, minZ), (minX, maxZ), (maxX, minZ) and (maxX, maxZ).
            List<Integer> corners = IntStream.range(0, 4).mapToObj(i -> generator.getFirstOccupiedHeight(xs[i / 2],
                    zs[i % 2], Heightmap.Types.OCEAN_FLOOR_WG, level, randomState)).toList();
            int lowest = corners.stream().min(Comparator.naturalOrder()).orElseThrow();
            int highest = corners.stream().max(Comparator.naturalOrder()).orElseThrow();
            BlockPos center = box.getCenter();
            // The biome is read at the box centre, with coordinates shifted right by 2 into the
            // 4-block noise-biome grid.
            boolean caveBiome = generator.getBiomeSource().getNoiseBiome(center.getX() >> 2, center.getY() >> 2,
                    center.getZ() >> 2, randomState.sampler()).is(caveBiomes);
            // A site whose lowest corner is below sea level - 1, outside the cave biomes and with
            // a 3-block spread scores 10,000 + 100 + 12 = 10,112. The lowest score wins.
            return (lowest < generator.getSeaLevel() - 1 ? 10_000 : 0) + (caveBiome ? 0 : 100) + (highest - lowest) * 4;
        }).toList();
        int best = scores.stream().min(Comparator.naturalOrder()).orElseThrow();
        // This world has sites of every kind, and two share the best score.
        assertTrue(scores.stream().anyMatch(s -> s >= 10_000) && scores.stream().anyMatch(s -> s % 10_000 >= 100));
        // Exactly two sites tie for the lowest score, so ensure has to break the tie by ring
        // order.
        assertEquals(2, scores.stream().filter(s -> s == best).count());
        StartingCaveManager.State state = pending();
        StartingCaveManager.ensure(level, BlockPos.ZERO, state);
        // indexOf returns the first site with the best score, the one earlier in candidate order.
        assertEquals(layout(level, sites.get(scores.indexOf(best))).getBoundingBox().getCenter(), state.position);
    }

    @Test
    void aCaveStartAlreadyThereIsAdoptedAndSitesOverlappingStartsGiveWayUnlessLast() {
        // These are the best and second-best candidates for SEED with spawn at the origin, which
        // the assertions below depend on.
        ChunkPos bestSite = new ChunkPos(46, 11), runnerUp = new ChunkPos(-12, 46);
        ServerLevel adopting = server(new LevelStorageSource.LevelStorageAccess(), true).overworld();
        // A start is registered on the best site without building it.
        StructureStart earlier = register(adopting, bestSite);
        StartingCaveManager.State adopted = pending();
        StartingCaveManager.ensure(adopting, BlockPos.ZERO, adopted);
        assertTrue(adopted.placed);
        assertEquals(earlier.getBoundingBox().getCenter(), adopted.position);
        // The adopted start's box is still empty, so ensure took it over instead of building.
        assertEquals(0, solidBlocks(adopting, earlier.getBoundingBox()));
        // A start begun in the next chunk reaches over the best site: the runner-up is built instead.
        ServerLevel level = server(new LevelStorageSource.LevelStorageAccess(), true).overworld();
        // This start begins one chunk east of the best site, and its box reaches over it.
        register(level, new ChunkPos(bestSite.x + 1, bestSite.z));
        StartingCaveManager.State state = pending();
        StartingCaveManager.ensure(level, BlockPos.ZERO, state);
        BoundingBox built = layout(level, runnerUp).getBoundingBox();
        assertEquals(built.getCenter(), state.position);
        // The runner-up was actually built.
        assertTrue(solidBlocks(level, built) > 100);
        // Unless it is the last site left: spawn moved so that the first site is chunk 0, 0, the only one inside the border.
        ChunkPos first = StartingCaveManager.candidateChunks(BlockPos.ZERO, SEED).getFirst();
        ServerLevel bordered = server(new LevelStorageSource.LevelStorageAccess(), true).overworld();
        // A 48-block border around the origin holds chunk 0, 0 (blocks 0 to 15) but not the other
        // sites.
        bordered.getWorldBorder().setSize(48);
        // As before, an overlapping start is placed one chunk east of the only site left.
        register(bordered, new ChunkPos(1, 0));
        StartingCaveManager.State last = pending();
        // Spawn is moved by minus the first site's block origin, so every site moves by the same
        // chunks and the first lands on 0, 0.
        StartingCaveManager.ensure(bordered, new BlockPos(-first.getMinBlockX(), 0, -first.getMinBlockZ()), last);
        BoundingBox lastSite = layout(bordered, new ChunkPos(0, 0)).getBoundingBox();
        assertEquals(lastSite.getCenter(), last.position);
        // The site was built despite the overlap, because it was the last one left.
        assertTrue(solidBlocks(bordered, lastSite) > 100);
    }
}
