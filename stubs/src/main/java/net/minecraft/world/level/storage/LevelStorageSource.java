// Stand-in for the host (Minecraft): where worlds are saved; the stand-in keeps each world's files in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;

public final class LevelStorageSource {
    private LevelStorageSource() {
    }

    /** One world's save: each file path holds the NBT the game writes there. */
    public static final class LevelStorageAccess {
        private final Map<String, CompoundTag> files = new HashMap<>();

        @Nullable
        public CompoundTag read(String path) {
            CompoundTag tag = files.get(path);
            return tag == null ? null : tag.copy();
        }

        public void write(String path, CompoundTag tag) {
            files.put(path, tag.copy());
        }
    }
}
