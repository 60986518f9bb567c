// Stand-in for the host (Minecraft): a level's saved data, read from its world's files when first asked for.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final LevelStorageSource.LevelStorageAccess storage;
    private final String folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(LevelStorageSource.LevelStorageAccess storage, String folder, HolderLookup.Provider registries) {
        this.storage = storage;
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag file = storage.read(folder + name + ".dat");
            // The file's data goes straight to the deserializer, with none of Minecraft's
            // data-version fixing.
            data = file == null ? factory.constructor().get() : factory.deserializer().apply(file.getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes each dirty entry to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                // Writes no DataVersion beside the data, as Minecraft does.
                file.put("data", data.save(new CompoundTag(), registries));
                storage.write(folder + name + ".dat", file);
                data.setDirty(false);
            }
        });
    }
}
