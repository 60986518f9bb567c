// Stand-in for the host (Curios): its entry point; a living entity's curios inventory, with the slots the data packs give its type, saved with the entity.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static Map<String, Integer> slotSizes;
    private static Map<ResourceLocation, List<String>> entitySlots;

    private CuriosApi() {
    }

    /** Empty for an entity whose type no data pack gives a slot, as the capability is then absent. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (slotSizes == null) {
            loadSlotData();
        }
        List<String> slots = entitySlots.getOrDefault(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), List.of());
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(entity.getData("curios:inventory", saved -> {
            Map<String, Integer> sizes = new LinkedHashMap<>();
            slots.forEach(slot -> sizes.put(slot, slotSizes.getOrDefault(slot, 1)));
            ICuriosItemHandler inventory = new ICuriosItemHandler(entity, sizes);
            inventory.load(saved);
            return inventory;
        }, ICuriosItemHandler::save));
    }

    /** Reads data/&lt;namespace&gt;/curios/slots/&lt;id&gt;.json ("size", 1 if absent) and curios/entities/*.json ("entities", "slots"). */
    private static void loadSlotData() {
        slotSizes = new LinkedHashMap<>();
        entitySlots = new LinkedHashMap<>();
        RegistryDataLoader.forEachJson("curios/slots", (id, json) ->
                slotSizes.put(id.getPath(), json.has("size") ? json.get("size").getAsInt() : 1));
        RegistryDataLoader.forEachJson("curios/entities", (id, json) -> {
            for (JsonElement entity : json.getAsJsonArray("entities")) {
                List<String> slots = entitySlots.computeIfAbsent(ResourceLocation.parse(entity.getAsString()), key -> new ArrayList<>());
                json.getAsJsonArray("slots").forEach(slot -> {
                    if (!slots.contains(slot.getAsString())) {
                        slots.add(slot.getAsString());
                    }
                });
            }
        });
    }
}
