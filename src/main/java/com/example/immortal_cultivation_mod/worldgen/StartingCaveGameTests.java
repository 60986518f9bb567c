/*
 * GameTests for the starting cave logic, run against a loaded level. They cover the sampled
 * candidate sites and the range check over many seeds and far-off or negative spawns. They also
 * place a real cave, save and reload its state, and confirm that a state never marked pending is
 * left alone. Each test builds its own State object instead of reading the level's saved data, so
 * the results do not depend on what happened at world startup.
 */
package com.example.immortal_cultivation_mod.worldgen;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix turned off, the template name "fate_test" is looked up as written instead of
 * being prefixed with the class name.
 */
@GameTestHolder("immortal_cultivation_starting_cave")
@PrefixGameTestTemplate(false)
public final class StartingCaveGameTests {
    private StartingCaveGameTests() {
    }

    @GameTest(template = "fate_test")
    public static void candidatesStayNearActualSpawnAcrossSeedsAndNegativeCoordinates(GameTestHelper h) {
        // Three spawns are tested: the origin, one with negative X, and one with negative Z far
        // from the origin. Across 41 seeds (-20..20 inclusive) that gives 123 combinations.
        for (BlockPos spawn : new BlockPos[]{BlockPos.ZERO, new BlockPos(-9_321, 70, 5_407),
                new BlockPos(15_997, 150, -24_001)}) {
            for (long seed = -20L; seed <= 20L; seed++) {
                var candidates = StartingCaveManager.candidateChunks(spawn, seed);
                // Three rings of eight give 24 sites. The HashSet check fails if two directions
                // round into the same chunk.
                h.assertTrue(candidates.size() == 24 && new HashSet<>(candidates).size() == 24,
                        "A bounded set of distinct terrain sites is sampled");
                // Calling the method twice with the same inputs must give the same ordered list,
                // so the phase depends only on the seed.
                h.assertTrue(candidates.equals(StartingCaveManager.candidateChunks(spawn, seed)),
                        "World seed selects stable sites rather than depending on global coordinates");
                for (ChunkPos chunk : candidates) {
                    // A worst-case footprint: the candidate chunk widened by 80 blocks on every
                    // side, at full height. For the 768 ring, each corner is at most 768 + 95·√2 ≈
                    // 902 blocks out, which is still inside 1,000.
                    var bounds = new net.minecraft.world.level.levelgen.structure.BoundingBox(
                            chunk.getMinBlockX() - 80, -64, chunk.getMinBlockZ() - 80,
                            chunk.getMaxBlockX() + 80, 319, chunk.getMaxBlockZ() + 80);
                    h.assertTrue(StartingCaveManager.withinRange(spawn, bounds),
                            "Entire possible cave footprint fits inside 1,000 horizontal blocks of actual spawn");
                }
            }
        }
        // The corner (1030, 29) has a squared distance of 1,060,900 + 841 = 1,061,741. That is
        // more than 1,000,000, so withinRange must return false.
        h.assertTrue(!StartingCaveManager.withinRange(BlockPos.ZERO,
                        new net.minecraft.world.level.levelgen.structure.BoundingBox(1_000, 0, 1, 1_030, 16, 29)),
                "A cave partly outside the requested range is rejected");
        h.succeed();
    }

    @GameTest(template = "fate_test", timeoutTicks = 200)
    public static void realCaveIsPlacedRegisteredAndNeverRebuiltAfterReload(GameTestHelper h) {
        var level = h.getLevel();
        // The spawn is given relative to the test structure and converted to world coordinates.
        BlockPos spawn = h.absolutePos(new BlockPos(3, 2, 3));
        // Setting pending by hand does the job of onInitialSpawn for this unregistered State.
        StartingCaveManager.State state = new StartingCaveManager.State();
        state.pending = true;
        var structure = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .get(StartingCaveManager.CAVE);
        var generator = level.getChunkSource().getGenerator();
        // The probe generates the first candidate's layout but never places it. Its bounds and
        // range result only feed the failure message below.
        var probe = structure.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                level.getChunkSource().randomState(), level.getStructureManager(), level.getSeed(),
                StartingCaveManager.candidateChunks(spawn, level.getSeed()).getFirst(), 0, level, biome -> true);
        h.assertTrue(probe.isValid(), "Real cave layout can be generated from the loaded template pool");
        var probeBounds = probe.getBoundingBox();
        StartingCaveManager.ensure(level, spawn, state);
        // If placement fails, the message includes the probe bounds and the build height, to show
        // which filter in ensure rejected the site.
        h.assertTrue(state.placed && !state.pending, "Pending new-world cave completes real structure placement; bounds=" + probeBounds + ", range=" + StartingCaveManager.withinRange(spawn, probeBounds) + ", worldHeight=" + level.getMinBuildHeight() + ".." + level.getMaxBuildHeight());
        var cave = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .get(StartingCaveManager.CAVE);
        var start = level.structureManager().getStructureAt(state.position, cave);
        h.assertTrue(start.isValid() && StartingCaveManager.withinRange(spawn, start.getBoundingBox()),
                "Actual cave footprint is registered and stays within the requested spawn radius");
        // This counts the non-air blocks across the whole registered footprint. More than 100
        // shows that the template's blocks were written, not just a start record.
        long solid = BlockPos.betweenClosedStream(start.getBoundingBox())
                .filter(pos -> !level.getBlockState(pos).isAir()).count();
        h.assertTrue(solid > 100L, "Real saved cave template placed its structural blocks");

        BlockPos changed = state.position;
        // A diamond block at the recorded center marks the spot. If the cave were rebuilt, this
        // block would be overwritten.
        level.setBlock(changed, Blocks.DIAMOND_BLOCK.defaultBlockState(), 2);
        // The state goes through an NBT save and load before the second ensure call, like a server
        // restart.
        var saved = state.save(new CompoundTag(), level.registryAccess());
        var restored = StartingCaveManager.State.load(saved, level.registryAccess());
        // The spawn is moved 5,000 blocks away. Because restored.placed is true, ensure returns at
        // once, so the position and the marker block must both stay as they were.
        StartingCaveManager.ensure(level, spawn.offset(5_000, 0, 5_000), restored);
        h.assertTrue(restored.placed && restored.position.equals(changed)
                        && level.getBlockState(changed).is(Blocks.DIAMOND_BLOCK),
                "Reload and later spawn changes never duplicate or rebuild a completed cave");
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void existingWorldWithoutNewWorldMarkerIsUntouched(GameTestHelper h) {
        StartingCaveManager.State state = new StartingCaveManager.State();
        // A default State has pending set to false, so ensure returns at its first check without
        // generating anything.
        StartingCaveManager.ensure(h.getLevel(), h.absolutePos(new BlockPos(3, 2, 3)), state);
        h.assertTrue(!state.pending && !state.placed && state.position.equals(BlockPos.ZERO),
                "Loading an existing world does not retroactively place structures over player builds");
        StartingCaveManager.State pending = new StartingCaveManager.State();
        pending.pending = true;
        // The pending flag alone has to survive a save and load, so an unfinished placement is
        // retried on the next start.
        var restored = StartingCaveManager.State.load(
                pending.save(new CompoundTag(), h.getLevel().registryAccess()), h.getLevel().registryAccess());
        h.assertTrue(restored.pending && !restored.placed,
                "Interrupted new-world startup retains pending placement for the next startup");
        h.succeed();
    }
}
