// Stand-in for the host (Minecraft): a level's generator and its chunks, made when first asked for.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Unlike Minecraft, chunks here are made blank on first request, never generated or unloaded.
 */
public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkAccess getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z).toLong(), key -> new ChunkAccess());
    }
}
