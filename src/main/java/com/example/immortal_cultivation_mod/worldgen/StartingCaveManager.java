/*
 * Places one cave structure near the overworld spawn of a newly created world and records the
 * result in level saved data. onInitialSpawn marks the state pending, and onServerStarted then
 * calls ensure with the shared spawn. ensure generates a cave layout at each of 24 ring sites and
 * drops those that cross the range, the build height or the world border. It scores the rest and
 * places the best site that does not overlap another structure, then registers the start and its
 * chunk references. The State keeps pending, placed and position, so placement runs until it
 * succeeds once and never again after that.
 */
package com.example.immortal_cultivation_mod.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@EventBusSubscriber(modid = "immortal_cultivation_mod")
public final class StartingCaveManager {
    /**
     * Horizontal radius in blocks, compared against squared distances in withinRange.
     */
    static final int RANGE = 1_000;
    static final ResourceLocation CAVE =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "cave");
    /**
     * This tag affects only the score; it never excludes a site.
     */
    private static final TagKey<Biome> CAVE_BIOMES =
            TagKey.create(Registries.BIOME,
                    ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "has_structure/cave"));
    private static final String DATA_NAME = "immortal_cultivation_starting_cave";
    /**
     * The factory makes an empty State for a new save, or loads one from stored NBT.
     */
    private static final SavedData.Factory<State> FACTORY = new SavedData.Factory<>(State::new, State::load);

    private StartingCaveManager() {
    }

    @SubscribeEvent
    public static void onInitialSpawn(LevelEvent.CreateSpawnPosition event) {
        // This is the only place in this code that sets pending to true. Worlds that never fire
        // this event therefore never get a cave.
        if (event.getLevel() instanceof ServerLevel level
                && level.dimension() == Level.OVERWORLD
                && level.structureManager().shouldGenerateStructures()) {
            State state = state(level);
            state.pending = true;
            // Marking the state dirty makes the pending flag persist even if the server stops
            // before ensure succeeds.
            state.setDirty();
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().overworld();
        if (level != null && level.structureManager().shouldGenerateStructures()) {
            ensure(level, level.getSharedSpawnPos(), state(level));
        }
    }

    private static State state(ServerLevel level) {
        // This returns the same stored instance on every call, so the event handlers share one
        // state.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    // Three rings of eight evenly spaced sites around spawn, rotated by a seed-derived phase.
    static List<ChunkPos> candidateChunks(BlockPos spawn, long seed) {
        ArrayList<ChunkPos> result = new ArrayList<>();
        // The phase is a seed-derived angle in [0, 2π), so the same seed always rotates the rings
        // the same way.
        double phase = RandomSource.create(seed ^ 0x5354415254434156L).nextDouble() * Math.PI * 2.0;
        // Example with phase 0 and spawn (0, y, 0): direction 0 on the 192 ring gives block (192,
        // 0, 0), which is chunk (12, 0).
        for (int radius : new int[]{192, 448, 768}) {
            for (int direction = 0; direction < 8; direction++) {
                double angle = phase + direction * Math.PI / 4.0;
                result.add(new ChunkPos(new BlockPos(
                        spawn.getX() + (int) Math.round(Math.cos(angle) * radius),
                        0,
                        spawn.getZ() + (int) Math.round(Math.sin(angle) * radius))));
            }
        }
        // The list is immutable and ordered with the inner ring first. With equal scores, ensure's
        // stable sort keeps that order.
        return List.copyOf(result);
    }

    static boolean withinRange(BlockPos spawn, BoundingBox bounds) {
        // Only the four horizontal corners are tested. The box and the disc are both convex, so if
        // all the corners are inside, the whole footprint is inside. Y is ignored. Using long
        // keeps the squares from overflowing at large coordinates. Example: a corner at (600, 800)
        // from spawn gives 360,000 + 640,000 = 1,000,000, which is not more than the limit, so it
        // is inside.
        for (int x : new int[]{bounds.minX(), bounds.maxX()}) {
            for (int z : new int[]{bounds.minZ(), bounds.maxZ()}) {
                long dx = (long) x - spawn.getX(), dz = (long) z - spawn.getZ();
                if (dx * dx + dz * dz > (long) RANGE * RANGE) return false;
            }
        }
        return true;
    }

    static void ensure(ServerLevel level, BlockPos spawn, State state) {
        if (!state.pending || state.placed) return;
        var structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(CAVE);
        // If the structure is not in the registry, get returns null. Placement then stays pending.
        if (structure == null) {
            LogUtils.getLogger().warn("Starting cave could not be placed: cave structure is missing");
            return;
        }
        var generator = level.getChunkSource().getGenerator();
        var randomState = level.getChunkSource().randomState();
        ArrayList<Candidate> candidates = new ArrayList<>();
        for (ChunkPos chunk : candidateChunks(spawn, level.getSeed())) {
            // The biome predicate always returns true, so the structure's own biome check cannot
            // reject a site. Biome only counts in the score.
            StructureStart start = structure.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                    randomState, level.getStructureManager(), level.getSeed(), chunk, 0, level, biome -> true);
            if (!start.isValid()) continue;
            BoundingBox bounds = start.getBoundingBox();
            if (!withinRange(spawn, bounds)
                    || start.getPieces().stream().anyMatch(piece -> piece.getBoundingBox().minY() < level.getMinBuildHeight()
                    || piece.getBoundingBox().maxY() >= level.getMaxBuildHeight())
                    || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()))
                    || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()))) {
                continue;
            }
            // The surface height at the four corners gives the lowest and highest ground. Their
            // gap measures how uneven the site is.
            int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
            for (int x : new int[]{bounds.minX(), bounds.maxX()}) {
                for (int z : new int[]{bounds.minZ(), bounds.maxZ()}) {
                    int height = generator.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                    lowest = Math.min(lowest, height);
                    highest = Math.max(highest, height);
                }
            }
            BlockPos center = bounds.getCenter();
            // Noise biome coordinates are in quarter-block units, hence the shifts by 2.
            boolean mountain = generator.getBiomeSource().getNoiseBiome(center.getX() >> 2,
                    center.getY() >> 2, center.getZ() >> 2, randomState.sampler()).is(CAVE_BIOMES);
            // Lower is better: penalise underwater sites, non-cave biomes and uneven terrain.
            int score = (lowest < generator.getSeaLevel() - 1 ? 10_000 : 0)
                    + (mountain ? 0 : 100) + (highest - lowest) * 4;
            candidates.add(new Candidate(start, score));
        }
        candidates.sort(Comparator.comparingInt(Candidate::score));
        for (int index = 0; index < candidates.size(); index++) {
            Candidate candidate = candidates.get(index);
            StructureStart start = candidate.start();
            BoundingBox bounds = start.getBoundingBox();
            List<ChunkPos> chunks = ChunkPos.rangeClosed(
                    new ChunkPos(bounds.minX() >> 4, bounds.minZ() >> 4),
                    new ChunkPos(bounds.maxX() >> 4, bounds.maxZ() >> 4)).toList();
            // Every chunk the footprint touches is loaded first, so the existing-start and overlap
            // checks see their data.
            for (ChunkPos chunk : chunks) level.getChunk(chunk.x, chunk.z);
            // If the origin chunk already holds a valid cave start within range, that cave is
            // recorded instead of placing a second one.
            StructureStart existing = level.getChunk(start.getChunkPos().x, start.getChunkPos().z)
                    .getStartForStructure(structure);
            if (existing != null && existing.isValid() && withinRange(spawn, existing.getBoundingBox())) {
                state.complete(existing.getBoundingBox().getCenter());
                return;
            }
            // Skip sites overlapping other structures unless this is the last remaining candidate.
            if (chunks.stream().anyMatch(chunk -> level.getChunk(chunk.x, chunk.z).getAllStarts().values().stream()
                    .anyMatch(other -> other.isValid() && other.getBoundingBox().intersects(bounds)))
                    && index + 1 < candidates.size()) {
                continue;
            }
            // Each chunk gets the pieces clipped to its own full-height column.
            for (ChunkPos chunk : chunks) {
                start.placeInChunk(level, level.structureManager(), generator, level.getRandom(),
                        new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
                                chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ()), chunk);
            }
            ChunkPos origin = start.getChunkPos();
            // The start is stored in the origin chunk and a reference in every covered chunk, so
            // structure lookups over the footprint can find the cave.
            level.structureManager().setStartForStructure(SectionPos.of(origin, 0), structure,
                    start, level.getChunk(origin.x, origin.z));
            for (ChunkPos chunk : chunks) {
                level.structureManager().addReferenceForStructure(SectionPos.of(chunk, 0), structure,
                        origin.toLong(), level.getChunk(chunk.x, chunk.z));
            }
            state.complete(bounds.getCenter());
            LogUtils.getLogger().info("Starting cave placed within {} blocks of world spawn at {}", RANGE, state.position);
            return;
        }
        // When no candidate is left, pending stays true and the next server start tries again.
        LogUtils.getLogger().warn("No safe starting cave site within {} blocks of world spawn; placement remains pending", RANGE);
    }

    private record Candidate(StructureStart start, int score) {
    }

    /**
     * Persisted flags: pending means placement is still owed, placed means it finished, and
     * position is the cave's center.
     */
    static final class State extends SavedData {
        boolean pending;
        boolean placed;
        BlockPos position = BlockPos.ZERO;

        /**
         * This is the only method that sets placed. It clears pending and marks the data dirty so
         * the result is saved.
         */
        void complete(BlockPos position) {
            this.position = position.immutable();
            placed = true;
            pending = false;
            setDirty();
        }

        /**
         * Keys that are missing read as false or zero.
         */
        static State load(CompoundTag tag, HolderLookup.Provider registries) {
            State state = new State();
            state.pending = tag.getBoolean("Pending");
            state.placed = tag.getBoolean("Placed");
            state.position = BlockPos.of(tag.getLong("Position"));
            return state;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putBoolean("Pending", pending);
            tag.putBoolean("Placed", placed);
            // The position is stored as one packed long and decoded by BlockPos.of when loaded.
            tag.putLong("Position", position.asLong());
            return tag;
        }
    }
}
