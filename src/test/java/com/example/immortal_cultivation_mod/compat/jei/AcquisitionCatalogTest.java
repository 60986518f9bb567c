/*
 * Checks how AcquisitionCatalog turns loot table JSON into AcquisitionRecipe pages. It covers the
 * text for each condition kind, the count, rolls, weight and function lines of an entry, and how
 * alternatives children negate earlier siblings. It also covers which table ids yield pages, how
 * sources are named, and how collect() behaves when an indexed file is absent. Most cases go
 * through pages(), which wraps pool JSON in a table object and hands it to appendTable with a
 * fresh list, so each case sees only its own pages. The mod is loaded once for the class, before
 * any case builds items or text.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules that turn loot JSON into acquisition pages. */
class AcquisitionCatalogTest {
    private static final String ORE = "immortal_cultivation_mod:blocks/spirit_stone_ore";
    /**
     * The object is left unclosed so each use can add fields such as weight or functions, or close
     * it with a brace.
     */
    private static final String STONE = "{\"type\":\"minecraft:item\",\"name\":\"immortal_cultivation_mod:spirit_stone\"";

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    /**
     * Pool strings must already be comma-separated, since they are pasted into the "pools" array
     * verbatim; the parsed table id is passed for both id arguments.
     */
    private static List<AcquisitionRecipe> pages(String table, String pools) {
        List<AcquisitionRecipe> out = new ArrayList<>();
        ResourceLocation id = ResourceLocation.parse(table);
        AcquisitionCatalog.appendTable(out, id, id, JsonParser.parseString("{\"pools\":[" + pools + "]}").getAsJsonObject());
        return out;
    }

    /**
     * Expected lines are built through the catalog's own text helper, so they share its keys and
     * component shape.
     */
    private static Component text(String key, Object... args) {
        return AcquisitionCatalog.text(key, args);
    }

    @Test
    void conditionTextsDescribeEachKind() {
        List<Component> lines = AcquisitionCatalog.conditions(JsonParser.parseString("""
                [{"condition":"minecraft:random_chance","chance":0.125},
                 {"condition":"minecraft:table_bonus","enchantment":"minecraft:fortune","chances":[0.1,0.2]},
                 {"condition":"minecraft:inverted","term":{"condition":"minecraft:killed_by_player"}},
                 {"condition":"minecraft:any_of","terms":[{"condition":"minecraft:match_tool","predicate":{"items":"minecraft:shears"}},
                                                         {"condition":"minecraft:survives_explosion"}]},
                 {"condition":"minecraft:match_tool","predicate":{"items":"minecraft:shears","enchantments":"minecraft:silk_touch"}},
                 {"condition":"minecraft:match_tool","predicate":{"items":"minecraft:iron_pickaxe"}},
                 {"condition":"example:unknown"}]"""));
        // A chance of 0.125 prints as 12.50%, with two decimals. Inverted prefixes its term with
        // "Not: ", and any_of joins its terms with " / ". A tool match on shears reads "Shears",
        // adding silk touch gives "Shears or Silk Touch", and any other tool is "A particular
        // tool". An unknown kind falls back to its raw id.
        assertEquals(List.of("Chance: 12.50%", "minecraft:fortune chances: 10.00% / 20.00%", "Not: Killed by a player",
                "Shears / Survives the explosion", "Shears or Silk Touch", "A particular tool", "Condition: example:unknown"),
                lines.stream().map(Component::getString).toList());
    }

    @Test
    void weightsCountEmptyEntriesAndCountsShowTheirRanges() {
        // Pool 0 has a stone entry of weight 3 beside an empty entry of weight 17, so the weight
        // line reads 3 of 20. Pool 1 holds a single stone entry whose binomial count has no plain
        // range.
        List<AcquisitionRecipe> out = pages(ORE, """
                {"rolls":{"min":0,"max":2},"entries":[%s,"weight":3,"functions":[{"function":"minecraft:set_count","count":{"min":0,"max":3}},
                  {"function":"minecraft:set_count","count":{"value":4.50}},{"function":"example:glow"}]},{"type":"minecraft:empty","weight":17}]},
                {"rolls":2.0,"entries":[%s,"functions":[{"function":"minecraft:set_count","count":{"type":"minecraft:binomial","n":3}}]}]}"""
                .formatted(STONE, STONE));
        List<Component> first = out.getFirst().details();
        // The later set_count wins and leads the details; the empty entry counts toward the total weight.
        assertEquals(text("count", "4.5"), first.getFirst());
        // Rolls of min 0 and max 2 print as an en-dash range, and the unknown function is listed
        // by its id.
        assertTrue(first.containsAll(List.of(text("rolls", "0–2"), text("weight", 3, 20), text("function", "example:glow"))));
        // The second page already comes from pool 1, as its id shows, so the empty entry produced
        // no page of its own.
        List<Component> lone = out.get(1).details();
        // A count with no simple min, max or value is printed as its raw JSON, and rolls of 2.0
        // print as 2.
        assertEquals(List.of(text("count", "{\"type\":\"minecraft:binomial\",\"n\":3}"), text("rolls", "2")), lone.subList(0, 2));
        // A lone entry in its pool gets no weight line.
        assertTrue(lone.stream().noneMatch(line -> line.getString().startsWith("Weight")));
        // Page ids end with the table name, then the table's namespace and path, then
        // p<pool>_e<entry>.
        assertTrue(out.get(1).id().getPath().endsWith("/spirit_stone_ore/immortal_cultivation_mod/blocks/spirit_stone_ore/p1_e0"));
    }

    @Test
    void alternativesNegateEarlierConditionalChildrenAndStopAtAnUnconditionalOne() {
        // There are four children: lingzhi needs a player kill, the stone needs a 5% chance, nuomi
        // has no condition, and the high-grade stone comes after it.
        List<AcquisitionRecipe> out = pages(ORE, """
                {"rolls":1,"entries":[{"type":"minecraft:alternatives","children":[
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:lingzhi","conditions":[{"condition":"minecraft:killed_by_player"}]},
                  %s,"conditions":[{"condition":"minecraft:random_chance","chance":0.05}]},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:nuomi"},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:high_spirit_stone"}]}]}""".formatted(STONE));
        // Pages stop at nuomi, the first unconditional child, so the high-grade stone after it
        // gets none. Item toString gives namespace:path, and the split keeps the path.
        assertEquals(List.of("lingzhi", "spirit_stone", "nuomi"), out.stream().map(page -> page.result().getItem().toString().split(":")[1]).toList());
        // Component equality compares structure, so the expected negation wraps the inner text in
        // an empty component just as the catalog does.
        Component notKilled = text("not", Component.empty().append(text("player_kill")));
        Component notChance = text("not", Component.empty().append(text("chance", "5.00%")));
        // The stone page negates only the child before it, not its own chance.
        assertTrue(out.get(1).details().contains(notKilled) && !out.get(1).details().contains(notChance));
        // Nuomi negates both earlier conditional children.
        assertTrue(out.get(2).details().containsAll(List.of(notKilled, notChance)));
    }

    @Test
    void sourcesComeFromTheTablePathAndModifierConditions() {
        String pool = "{\"rolls\":1,\"entries\":[" + STONE + "}]}";
        // Each of these yields no pages: an unknown block, a gameplay table, a chest table named
        // with _bonus, and an id with no category folder.
        for (String table : List.of("minecraft:blocks/no_such_block", "minecraft:gameplay/fishing", "minecraft:chests/a_bonus", "minecraft:stone")) {
            assertTrue(pages(table, pool).isEmpty(), table);
        }
        // The folders and underscores after "chests/" become spaces after the "Chest: " prefix.
        assertEquals("Chest: village village toolsmith", pages("minecraft:chests/village/village_toolsmith", pool).getFirst().sourceName().getString());
        // Ids are gathered from loot_table_id conditions, including those inside any_of, in
        // first-seen order. The repeated chests/a is kept once, and the random chance adds
        // nothing.
        assertEquals(List.of(ResourceLocation.parse("minecraft:chests/a"), ResourceLocation.parse("minecraft:chests/b")),
                AcquisitionCatalog.modifierSources(JsonParser.parseString("""
                {"conditions":[{"condition":"minecraft:any_of","terms":[{"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/a"},
                  {"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/b"}]},
                  {"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/a"},{"condition":"minecraft:random_chance","chance":0.5}]}""")
                        .getAsJsonObject()));
    }

    /** Runs collect() from a class loader whose loot index lists a table, a missing file, then another table. */
    @Test
    void aMissingIndexedFileKeepsThePagesReadBeforeIt() throws Exception {
        // The middle entry names no file, so the chest table after it is never read.
        String index = "data/immortal_cultivation_mod/loot_table/blocks/spirit_stone_ore.json\nmissing.json\n"
                + "data/immortal_cultivation_mod/loot_table/chests/cave_treasure.json\n";
        ClassLoader parent = AcquisitionCatalog.class.getClassLoader();
        // Only AcquisitionCatalog is redefined by this loader, so its lookups through its own
        // class loader reach the fake index below. AcquisitionRecipe and every other class still
        // come from the parent, which lets the cast of the result work.
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(AcquisitionCatalog.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    // Defining the bytes here makes this loader the class's owner and gives the
                    // copy fresh static state, separate from the catalog the other cases use.
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                // Any name ending in loot_index.txt is answered with the three-line index; every
                // other resource falls through to the parent.
                return name.endsWith("loot_index.txt") ? new ByteArrayInputStream(index.getBytes()) : parent.getResourceAsStream(name);
            }
        };
        // collect is static, so it is invoked reflectively with a null receiver on the redefined
        // class.
        @SuppressWarnings("unchecked")
        List<AcquisitionRecipe> pages = (List<AcquisitionRecipe>) loader.loadClass(AcquisitionCatalog.class.getName()).getMethod("collect").invoke(null);
        // The block table read before the missing file still gives pages.
        assertTrue(pages.stream().anyMatch(page -> page.kind() == AcquisitionRecipe.Kind.BLOCK));
        assertTrue(pages.stream().noneMatch(page -> page.kind() == AcquisitionRecipe.Kind.CHEST));
        // The flame pages do not come from the index, which lists only loot tables, so all eight
        // remain.
        assertEquals(8, pages.stream().filter(page -> page.kind() == AcquisitionRecipe.Kind.FLAME).count());
    }
}
