// Stand-in for the host (Minecraft): a loot table read from data/<ns>/loot_table/<path>.json: pools of
// weighted item or empty entries, rolls and set_count as numbers or uniform ranges, random_chance conditions.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonArray());
    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    public static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return EMPTY;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement poolElement : pools) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!passes(pool.get("conditions"), random)) continue;
            for (int roll = number(pool.get("rolls"), random, 1); roll > 0; roll--) {
                List<JsonObject> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement entry : pool.getAsJsonArray("entries")) {
                    if (passes(entry.getAsJsonObject().get("conditions"), random)) {
                        entries.add(entry.getAsJsonObject());
                        total += weight(entry.getAsJsonObject());
                    }
                }
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        // Only item entries yield anything; tag, nested loot table, alternatives
                        // and group entries, which Minecraft expands, give nothing here.
                        if ("minecraft:item".equals(entry.get("type").getAsString())) out.add(item(entry, random));
                        break;
                    }
                }
            }
        }
        // Unlike Minecraft, oversized stacks are not split into stacks of the item's maximum size.
        out.removeIf(ItemStack::isEmpty);
        return out;
    }

    private static ItemStack item(JsonObject entry, RandomSource random) {
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                // Other functions are skipped, where Minecraft applies them to the stack.
                if ("minecraft:set_count".equals(function.getAsJsonObject().get("function").getAsString())) {
                    count = number(function.getAsJsonObject().get("count"), random, 1);
                }
            }
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), count);
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int number(JsonElement value, RandomSource random, int fallback) {
        if (value == null) return fallback;
        if (value.isJsonPrimitive()) return Math.round(value.getAsFloat());
        JsonObject range = value.getAsJsonObject();
        // Only plain numbers and min/max ranges are read here; Minecraft also accepts typed
        // providers such as binomial or constant objects.
        int min = (int) Math.floor(range.get("min").getAsFloat());
        return min + random.nextInt((int) Math.floor(range.get("max").getAsFloat()) - min + 1);
    }

    /** A condition this stand-in does not model fails. */
    private static boolean passes(JsonElement conditions, RandomSource random) {
        if (conditions == null) return true;
        for (JsonElement condition : conditions.getAsJsonArray()) {
            JsonObject object = condition.getAsJsonObject();
            if (!"minecraft:random_chance".equals(object.get("condition").getAsString())
                    || random.nextFloat() >= object.get("chance").getAsFloat()) return false;
        }
        return true;
    }
}
