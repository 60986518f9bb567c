// Stand-in for the host (Minecraft): a block entity type with the blocks it may sit in.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.world.level.block.Block;

public final class BlockEntityType<T> {
    private final Set<Block> validBlocks;

    private BlockEntityType(Set<Block> validBlocks) {
        this.validBlocks = validBlocks;
    }

    public boolean isValid(Block block) {
        return validBlocks.contains(block);
    }

    public static final class Builder<T> {
        private final Set<Block> validBlocks;

        private Builder(Set<Block> validBlocks) {
            this.validBlocks = validBlocks;
        }

        public static <T> Builder<T> of(Object factory, Block... validBlocks) {
            return new Builder<>(Set.of(validBlocks));
        }

        public BlockEntityType<T> build(Object dataFixer) {
            return new BlockEntityType<>(validBlocks);
        }
    }
}
