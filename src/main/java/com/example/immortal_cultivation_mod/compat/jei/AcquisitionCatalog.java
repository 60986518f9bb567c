/*
 * Turns the loot-table JSON shipped as resources into JEI acquisition pages, and adds one page per
 * capturable flame. collect reads an index of resource paths. It keeps files under /loot_table/ as
 * tables and keeps neoforge:add_table files as modifiers. It then renders each table under its own
 * id, and renders each modifier's bonus table under every table id that the modifier's conditions
 * name. appendTable works out the source (mob, block or chest) from the table path and walks the
 * pools, while visit recurses through composite entries, gathers readable condition lines and
 * emits one recipe per item entry. Finally, beast mob pages are split per realm and everything is
 * sorted by id.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.entity.BeastRealmEvents;
import com.example.immortal_cultivation_mod.entity.BeastRealms;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.flame.FlameSeedItem;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.item.BeastSpawnEggItem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/** Builds JEI acquisition pages from the loot-table JSON shipped with the mod. */
public final class AcquisitionCatalog {
    /**
     * Namespace used for the index resource path, the recipe ids and, via text, the translation
     * keys.
     */
    private static final String MOD = "immortal_cultivation_mod";

    private AcquisitionCatalog() {}

    /**
     * Builds the full catalog: shipped tables first, then bonus tables attached to their real
     * sources, then flames, then the realm split. The returned list is an unmodifiable copy.
     */
    public static List<AcquisitionRecipe> collect() {
        Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();
        List<JsonObject> modifiers = new ArrayList<>();
        // The catch sits outside the loop, so one missing or malformed file listed in the index
        // stops reading the rest. Tables parsed before that point are still rendered.
        try (BufferedReader index = reader("assets/" + MOD + "/jei/loot_index.txt")) {
            for (String path : index.lines().toList()) {
                try (BufferedReader in = reader(path)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    if (path.contains("/loot_table/")) {
                        String[] split = path.split("/loot_table/", 2);
                        // For example, "data/minecraft/loot_table/chests/ancient_city.json" gives
                        // namespace "minecraft" and path "chests/ancient_city", because the last
                        // five characters (".json") are dropped.
                        String namespace = split[0].substring("data/".length());
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, split[1].substring(0, split[1].length() - 5));
                        tables.put(id, json);
                    } else if ("neoforge:add_table".equals(string(json, "type", ""))) {
                        modifiers.add(json);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().error("Unable to read JEI acquisition loot catalog", e);
        }
        List<AcquisitionRecipe> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonObject> table : tables.entrySet()) {
            // A plain table is both its own source and its own data. Bonus tables whose paths do
            // not name a registered mob or block, or a non-bonus chest, produce nothing here.
            appendTable(out, table.getKey(), table.getKey(), table.getValue());
        }
        for (JsonObject modifier : modifiers) {
            // A modifier's bonus table is looked up among the shipped tables, and the modifier is
            // skipped when that table was not in the index.
            JsonObject bonus = tables.get(ResourceLocation.parse(modifier.get("table").getAsString()));
            if (bonus == null) continue;
            for (ResourceLocation source : modifierSources(modifier)) {
                // The source table supplies the page's name, icon and kind. The bonus table
                // supplies the entries and the loot_table id shown on the page.
                appendTable(out, source, ResourceLocation.parse(modifier.get("table").getAsString()), bonus);
            }
        }
        out.addAll(flames());
        // Runs after flames are added, which is harmless because only MOB pages are split.
        expandBeastRealms(out);
        // Sorting by the id string gives a stable page order no matter in what order the index
        // lists the files.
        out.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        return List.copyOf(out);
    }

    private static void expandBeastRealms(List<AcquisitionRecipe> out) {
        // Iterates a copy because the loop removes from and adds to out.
        List<AcquisitionRecipe> snapshot = List.copyOf(out);
        for (AcquisitionRecipe recipe : snapshot) {
            if (recipe.kind() != AcquisitionRecipe.Kind.MOB || !(recipe.sourceIcon().getItem() instanceof BeastSpawnEggItem egg)) continue;
            // The unsplit page is always dropped, so a beast whose realms all yield an empty drop
            // ends up with no page at all.
            out.remove(recipe);
            for (int realmId : BeastRealms.variants(egg.getType(recipe.sourceIcon()))) {
                // Realms that yield nothing for this drop get no page.
                ItemStack drop = BeastRealmEvents.realmDrop(recipe.result(), realmId);
                if (drop.isEmpty()) continue;
                ItemStack icon = recipe.sourceIcon().copy();
                BeastSpawnEggItem.selectRealm(icon, realmId);
                // Each realm page gets the original id with "/realm_N" appended, for example
                // ".../p0_e0/realm_2", so pages for the same drop stay distinct.
                out.add(new AcquisitionRecipe(
                        ResourceLocation.fromNamespaceAndPath(recipe.id().getNamespace(), recipe.id().getPath() + "/realm_" + realmId),
                        recipe.kind(), BeastRealms.prefix(realmId, recipe.sourceName()), icon, drop, recipe.details(), recipe.relatedItems()));
            }
        }
    }

    private static BufferedReader reader(String path) throws IOException {
        InputStream stream = AcquisitionCatalog.class.getClassLoader().getResourceAsStream(path);
        // A missing resource becomes an IOException, which collect catches and logs.
        if (stream == null) throw new IOException("Missing acquisition resource " + path);
        return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    /** The shipped condition DSL references the original table id. */
    public static List<ResourceLocation> modifierSources(JsonObject modifier) {
        // Collects every neoforge:loot_table_id condition, including those nested in "terms", and
        // removes duplicates while keeping first-seen order. A modifier without conditions yields
        // an empty list, so collect adds no page for it.
        List<ResourceLocation> out = new ArrayList<>();
        findTableIds(modifier.get("conditions"), out);
        return out.stream().distinct().toList();
    }

    private static void findTableIds(JsonElement element, List<ResourceLocation> out) {
        if (element == null) return;
        if (element.isJsonArray()) element.getAsJsonArray().forEach(child -> findTableIds(child, out));
        else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // A matching condition is a leaf. For other objects only the "terms" key is searched
            // further.
            if ("neoforge:loot_table_id".equals(string(object, "condition", ""))) {
                out.add(ResourceLocation.parse(object.get("loot_table_id").getAsString()));
            } else if (object.has("terms")) findTableIds(object.get("terms"), out);
        }
    }

    /**
     * Renders one loot table's item entries into out. sourceTable decides the page's name, icon
     * and kind, while dataTable is only recorded in ids and details. Paths without a slash, or
     * with an unknown first segment, add nothing.
     */
    public static void appendTable(List<AcquisitionRecipe> out, ResourceLocation sourceTable, ResourceLocation dataTable, JsonObject json) {
        String path = sourceTable.getPath();
        int split = path.indexOf('/');
        if (split < 0) return;
        // The path after the first slash names the registry object, so "minecraft:entities/zombie"
        // looks up "minecraft:zombie".
        ResourceLocation sourceId = ResourceLocation.fromNamespaceAndPath(sourceTable.getNamespace(), path.substring(split + 1));
        Component sourceName;
        ItemStack sourceIcon;
        AcquisitionRecipe.Kind kind;
        if (path.startsWith("entities/")) {
            // An unregistered id adds nothing. This is how entity paths such as "entities/x_bonus"
            // are kept off the MOB pages.
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(sourceId)) return;
            EntityType<?> entity = BuiltInRegistries.ENTITY_TYPE.get(sourceId);
            sourceName = entity.getDescription();
            SpawnEggItem egg = SpawnEggItem.byId(entity);
            // Rotten flesh stands in when the mob has no spawn egg.
            sourceIcon = new ItemStack(egg == null ? Items.ROTTEN_FLESH : egg);
            kind = AcquisitionRecipe.Kind.MOB;
        } else if (path.startsWith("blocks/")) {
            if (!BuiltInRegistries.BLOCK.containsKey(sourceId)) return;
            Block block = BuiltInRegistries.BLOCK.get(sourceId);
            sourceName = block.getName();
            // Blocks with no item form, which map to air, use an iron pickaxe icon.
            sourceIcon = new ItemStack(block.asItem() == Items.AIR ? Items.IRON_PICKAXE : block.asItem());
            kind = AcquisitionRecipe.Kind.BLOCK;
        } else if (path.startsWith("chests/") && !path.endsWith("_bonus")) {
            // "chests/ancient_city" looks up the key "...source.ancient_city", and falls back to
            // "ancient city" from humanName.
            sourceName = text("chest_source", Component.translatableWithFallback("jei.immortal_cultivation_mod.source." + sourceId.getPath().replace('/', '.'), humanName(sourceId.getPath())));
            sourceIcon = new ItemStack(Items.CHEST);
            kind = AcquisitionRecipe.Kind.CHEST;
        } else return;

        int poolIndex = 0;
        for (JsonElement poolElement : array(json, "pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            List<Component> poolConditions = new ArrayList<>();
            // Rolls always comes first in the pool's lines. A pool without "rolls" shows "1".
            poolConditions.add(text("rolls", number(pool.get("rolls"), "1")));
            poolConditions.addAll(conditions(pool.get("conditions")));
            JsonArray entries = array(pool, "entries");
            int totalWeight = 0;
            // The total counts every entry, including those that give no item, so a weight-3 drop
            // among entries weighing 20 shows "3 of 20" even if some of that weight is empty.
            for (JsonElement entry : entries) totalWeight += weight(entry.getAsJsonObject());
            int entryIndex = 0;
            for (JsonElement entry : entries) {
                List<Component> rolledConditions = new ArrayList<>(poolConditions);
                // A single-entry pool shows no weight line, since that entry is the only choice.
                if (entries.size() > 1) rolledConditions.add(text("weight", weight(entry.getAsJsonObject()), totalWeight));
                // The branch name, such as "p1_e0" for the first entry of the second pool, keeps
                // recipe ids unique within one source and data pair.
                visit(out, sourceTable, dataTable, kind, sourceName, sourceIcon, entry.getAsJsonObject(), rolledConditions,
                        "p" + poolIndex + "_e" + entryIndex++);
            }
            poolIndex++;
        }
    }

    private static void visit(List<AcquisitionRecipe> out, ResourceLocation source, ResourceLocation data, AcquisitionRecipe.Kind kind,
                              Component sourceName, ItemStack sourceIcon, JsonObject entry, List<Component> inherited, String branch) {
        // Each call copies the inherited list, so conditions added for one branch never leak into
        // siblings.
        List<Component> conditions = new ArrayList<>(inherited);
        conditions.addAll(conditions(entry.get("conditions")));
        String type = string(entry, "type", "");
        if ("minecraft:alternatives".equals(type) || "minecraft:group".equals(type) || "minecraft:sequence".equals(type)) {
            // For alternatives, each later child also carries the negation of every earlier
            // conditional sibling, because it is reached only when those siblings fail. Group and
            // sequence children get no such negations.
            List<Component> previousFailures = new ArrayList<>();
            int childIndex = 0;
            for (JsonElement child : array(entry, "children")) {
                List<Component> childConditions = new ArrayList<>(conditions);
                childConditions.addAll(previousFailures);
                visit(out, source, data, kind, sourceName, sourceIcon, child.getAsJsonObject(), childConditions, branch + "_c" + childIndex++);
                if ("minecraft:alternatives".equals(type)) {
                    List<Component> childConditionDescriptions = conditions(child.getAsJsonObject().get("conditions"));
                    // An unconditional alternative always wins, so the
                    // siblings after it are unreachable and not listed.
                    if (childConditionDescriptions.isEmpty()) break;
                    // For example, after a child gated on Silk Touch, the next child gets the line
                    // "not: silk".
                    previousFailures.add(text("not", join(childConditionDescriptions, "; ")));
                }
            }
            return;
        }
        // Only item leaves produce pages. Empty, tag, dynamic and other leaf types are skipped.
        if (!"minecraft:item".equals(type)) return;
        ResourceLocation itemId = ResourceLocation.tryParse(string(entry, "name", ""));
        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) return;
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // Unknown or unparsable item names are skipped, and so are names that resolve to air.
        if (item == Items.AIR) return;
        String quantity = "1";
        for (JsonElement functionElement : array(entry, "functions")) {
            JsonObject function = functionElement.getAsJsonObject();
            switch (string(function, "function", "")) {
                // If several set_count functions appear, the last one wins.
                case "minecraft:set_count" -> quantity = number(function.get("count"), "1");
                case "minecraft:apply_bonus" -> conditions.add(text("fortune_bonus"));
                case "minecraft:explosion_decay" -> conditions.add(text("explosion_decay"));
                default -> conditions.add(text("function", string(function, "function", "")));
            }
        }
        // The count is moved to the front so it shows before rolls and the other inherited lines.
        conditions.addFirst(text("count", quantity));
        conditions.add(text("shipped_loot"));
        conditions.add(text("loot_table", data.toString()));
        // Both the source id and the data id are folded into the recipe id, giving for example
        // "immortal_cultivation_mod:acquisition/minecraft/blocks/stone/minecraft/blocks/stone/p0_e0_c1".
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD, "acquisition/" + source.getNamespace() + "/" + source.getPath()
                + "/" + data.getNamespace() + "/" + data.getPath() + "/" + branch);
        out.add(new AcquisitionRecipe(id, kind, sourceName, sourceIcon, new ItemStack(item), conditions, List.of()));
    }

    /**
     * Turns a condition or an array of conditions into display lines, recursing through inverted,
     * any_of and all_of. A null element gives an empty list, which visit treats as unconditional.
     */
    public static List<Component> conditions(JsonElement element) {
        List<Component> out = new ArrayList<>();
        if (element == null) return out;
        if (element.isJsonArray()) element.getAsJsonArray().forEach(child -> out.addAll(conditions(child)));
        else if (element.isJsonObject()) {
            JsonObject condition = element.getAsJsonObject();
            String name = string(condition, "condition", "");
            switch (name) {
                case "minecraft:random_chance" -> out.add(text("chance", percent(condition.get("chance").getAsDouble())));
                case "immortal_cultivation_mod:fortune_chance" -> out.add(text("fortune_chance", percent(condition.get("chance").getAsDouble())));
                case "minecraft:table_bonus" -> out.add(text("enchantment_chance", string(condition, "enchantment", ""), joinPercents(array(condition, "chances"))));
                case "minecraft:inverted" -> out.add(text("not", join(conditions(condition.get("term")), "; ")));
                // any_of terms are joined with " / " and all_of terms with "; ", and each compound
                // becomes one line.
                case "minecraft:any_of", "minecraft:all_of" -> out.add(join(conditions(condition.get("terms")), name.equals("minecraft:any_of") ? " / " : "; "));
                case "minecraft:match_tool" -> {
                    // Searches the predicate's serialized JSON text, so any mention of shears or
                    // silk_touch anywhere in it counts.
                    String predicate = condition.get("predicate").toString();
                    boolean shears = predicate.contains("minecraft:shears");
                    boolean silk = predicate.contains("minecraft:silk_touch");
                    out.add(shears && silk ? text("shears_or_silk") : shears ? text("shears") : silk ? text("silk") : text("tool_condition"));
                }
                case "minecraft:block_state_property" -> out.add(text("block_state", condition.get("properties").toString()));
                case "minecraft:entity_properties" -> out.add(text("entity_condition", condition.get("predicate").toString()));
                case "minecraft:killed_by_player" -> out.add(text("player_kill"));
                case "minecraft:survives_explosion" -> out.add(text("survives_explosion"));
                // An unrecognised condition is still listed, under its raw type name.
                default -> out.add(text("condition", name));
            }
        }
        return out;
    }

    private static String joinPercents(JsonArray chances) {
        List<String> out = new ArrayList<>();
        chances.forEach(chance -> out.add(percent(chance.getAsDouble())));
        return String.join(" / ", out);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, so 0.05 becomes "5.00%".
     */
    private static String percent(double chance) { return String.format(Locale.ROOT, "%.2f%%", chance * 100.0D); }
    private static String humanName(String path) { return path.replace('/', ' ').replace('_', ' '); }
    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    private static String number(JsonElement element, String fallback) {
        if (element == null) return fallback;
        // Trailing zeros are stripped without scientific notation, so 2.50 shows "2.5" and 100
        // shows "100".
        if (element.isJsonPrimitive()) return element.getAsBigDecimal().stripTrailingZeros().toPlainString();
        JsonObject object = element.getAsJsonObject();
        // A uniform range {"min":0,"max":3} becomes "0–3". A nested bound that is missing shows
        // "0".
        if (object.has("min") && object.has("max")) return number(object.get("min"), "0") + "–" + number(object.get("max"), "0");
        // Constant providers of the form {"value":...} are unwrapped.
        if (object.has("value")) return number(object.get("value"), fallback);
        return element.toString(); // Unknown shapes are shown as their raw JSON.
    }

    private static JsonArray array(JsonObject json, String key) { return json.has(key) ? json.getAsJsonArray(key) : new JsonArray(); }
    private static String string(JsonObject json, String key, String fallback) { return json.has(key) ? json.get(key).getAsString() : fallback; }

    private static Component join(List<Component> parts, String sep) {
        MutableComponent out = Component.empty();
        for (Component part : parts) {
            // Separators go only between parts. A single part comes out as an empty root with one
            // child, which is the exact shape the tests compare against.
            if (!out.getSiblings().isEmpty()) out.append(sep);
            out.append(part);
        }
        return out;
    }

    /**
     * All page text is a translatable component under the acquisition key prefix, so pages are
     * compared by key and arguments.
     */
    static Component text(String key, Object... args) { return Component.translatable("jei.immortal_cultivation_mod.acquisition." + key, args); }

    public static List<AcquisitionRecipe> flames() {
        List<AcquisitionRecipe> out = new ArrayList<>();
        // Scans every registered item, so each FlameSeedItem gets one page whatever its namespace.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof FlameSeedItem seedItem)) continue;
            FlameKind flame = seedItem.kind();
            ItemStack vessel = new ItemStack(ModItems.FLAME_VESSEL.get());
            // The UUID depends only on the flame's model index, so repeated calls build equal
            // vessel stacks.
            FlameVesselItem.fill(vessel, flame, new UUID(0L, flame.modelIndex()));
            // The flame's own line comes from its enum name in lower case, for example
            // "flame.<name>", and is followed by the capture and essence-not-item notes.
            List<Component> details = List.of(text("flame." + flame.name().toLowerCase(Locale.ROOT)), text("capture"), text("essence_not_item"));
            out.add(new AcquisitionRecipe(ResourceLocation.fromNamespaceAndPath(MOD, "acquisition/flame/" + flame.id()),
                    AcquisitionRecipe.Kind.FLAME, flame.displayName(), new ItemStack(item), vessel, details, List.of(new ItemStack(item))));
        }
        return List.copyOf(out);
    }
}
