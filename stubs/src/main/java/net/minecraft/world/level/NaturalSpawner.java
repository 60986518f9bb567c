// Stand-in for the host (Minecraft): the natural spawn pass near the players.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class NaturalSpawner {
    /** How far from a player (on each horizontal axis) a spot is picked. */
    private static final int RANGE = 16;
    /** A category stops spawning once the level holds this many of it. */
    private static final int MAX_PER_CATEGORY = 20;

    private NaturalSpawner() {
    }

    /**
     * For each player: a spot on the top block of a random column near them, then for each category an entry of the
     * spot's biome's spawn list drawn by weight, which spawns (finalized as NATURAL) when its placement check passes.
     */
    public static void spawnNearPlayers(ServerLevel level) {
        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            BlockPos pos = topOf(level, player.blockPosition().offset(
                    random.nextInt(2 * RANGE + 1) - RANGE, 0, random.nextInt(2 * RANGE + 1) - RANGE));
            if (pos == null) {
                continue;
            }
            MobSpawnSettings spawns = level.getBiome(pos).value().getMobSettings();
            for (MobCategory category : MobCategory.values()) {
                spawns.getMobs(category).getRandom(random)
                        .filter(spawner -> count(level, category) < MAX_PER_CATEGORY
                                && SpawnPlacements.checkSpawnRules(spawner.type, level, MobSpawnType.NATURAL, pos, random))
                        .ifPresent(spawner -> spawner.type.spawn(level, null, null, pos, MobSpawnType.NATURAL, false, false));
            }
        }
    }

    /** Above the column's highest block, or null when the column holds none. */
    private static BlockPos topOf(ServerLevel level, BlockPos column) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (!level.getBlockState(column.atY(y)).isAir()) {
                return column.atY(y + 1);
            }
        }
        return null;
    }

    private static long count(ServerLevel level, MobCategory category) {
        return level.getAllEntities().stream().filter(entity -> entity.isAlive() && entity.getType().getCategory() == category).count();
    }
}
