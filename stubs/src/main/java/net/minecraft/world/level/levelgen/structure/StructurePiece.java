// Stand-in for the host (Minecraft): a piece of a structure. With no templates, each piece is a placeholder room.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructurePiece {
    protected final BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /** Writes the part of the piece inside the box: stone walls, floor and ceiling around air. */
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        BoundingBox room = boundingBox;
        for (int x = Math.max(room.minX(), box.minX()); x <= Math.min(room.maxX(), box.maxX()); x++) {
            for (int y = Math.max(room.minY(), box.minY()); y <= Math.min(room.maxY(), box.maxY()); y++) {
                for (int z = Math.max(room.minZ(), box.minZ()); z <= Math.min(room.maxZ(), box.maxZ()); z++) {
                    boolean shell = x == room.minX() || x == room.maxX() || y == room.minY() || y == room.maxY()
                            || z == room.minZ() || z == room.maxZ();
                    level.setBlock(new BlockPos(x, y, z), (shell ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 2);
                }
            }
        }
    }
}
