// Stand-in for the host (Minecraft): a level's structure starts and references, kept in its chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Stores starts and references in the given chunks; getStructureAt follows references from the
 * position's chunk to a valid start whose box holds the position, else INVALID_START.
 */
public class StructureManager {
    private final ServerLevel level;
    private final WorldOptions worldOptions;

    public StructureManager(ServerLevel level, WorldOptions worldOptions) {
        this.level = level;
        this.worldOptions = worldOptions;
    }

    public boolean shouldGenerateStructures() {
        return worldOptions.generateStructures();
    }

    public void setStartForStructure(SectionPos sectionPos, Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.setStartForStructure(structure, start);
    }

    public void addReferenceForStructure(SectionPos sectionPos, Structure structure, long reference, ChunkAccess chunk) {
        chunk.addReferenceForStructure(structure, reference);
    }

    /** The start of the structure, referenced from the position's chunk, whose box holds the position. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (long reference : level.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getReferencesForStructure(structure)) {
            ChunkPos origin = new ChunkPos(reference);
            StructureStart start = level.getChunk(origin.x, origin.z).getStartForStructure(structure);
            if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
