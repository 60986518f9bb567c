// Stand-in for the host (Minecraft): a chunk, holding the structure starts and references of its column.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, Set<Long>> structuresReferences = new HashMap<>();

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    /** The chunks (as ChunkPos.toLong) whose start of the structure reaches into this chunk. */
    public Set<Long> getReferencesForStructure(Structure structure) {
        return structuresReferences.getOrDefault(structure, Set.of());
    }

    public void addReferenceForStructure(Structure structure, long reference) {
        structuresReferences.computeIfAbsent(structure, key -> new LinkedHashSet<>()).add(reference);
    }
}
