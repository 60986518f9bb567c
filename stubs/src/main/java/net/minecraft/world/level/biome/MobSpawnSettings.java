// Stand-in for the host (Minecraft): a biome's spawn lists, one per mob category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return WeightedRandomList.create(spawners.getOrDefault(category, List.of()));
    }

    /** Host side (NeoForge's biome modifiers): adds an entry to the category's list. */
    public void addSpawn(MobCategory category, SpawnerData spawner) {
        spawners.computeIfAbsent(category, key -> new ArrayList<>()).add(spawner);
    }

    /** A spawn list entry; the stand-in's spawn pass spawns one mob per entry drawn, so it keeps no group size. */
    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> type;
        private final Weight weight;

        public SpawnerData(EntityType<?> type, Weight weight) {
            this.type = type;
            this.weight = weight;
        }

        @Override
        public Weight getWeight() {
            return weight;
        }
    }
}
