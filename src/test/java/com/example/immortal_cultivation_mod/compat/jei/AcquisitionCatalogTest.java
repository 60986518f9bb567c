package com.example.immortal_cultivation_mod.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
    private static final ResourceLocation ORE = ResourceLocation.parse("immortal_cultivation_mod:blocks/spirit_stone_ore");

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    private static List<AcquisitionRecipe> pages(ResourceLocation table, String json) {
        List<AcquisitionRecipe> out = new ArrayList<>();
        AcquisitionCatalog.appendTable(out, table, table, JsonParser.parseString(json).getAsJsonObject());
        return out;
    }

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
        assertEquals(List.of("Chance: 12.50%", "minecraft:fortune chances: 10.00% / 20.00%", "Not: Killed by a player",
                "Shears / Survives the explosion", "Shears or Silk Touch", "A particular tool", "Condition: example:unknown"),
                lines.stream().map(Component::getString).toList());
        assertTrue(AcquisitionCatalog.conditions(null).isEmpty());
    }

    @Test
    void weightsCountEmptyEntriesAndLoneEntriesHaveNone() {
        List<AcquisitionRecipe> pool = pages(ORE, """
                {"pools":[{"rolls":1,"entries":[{"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone","weight":3},
                  {"type":"minecraft:empty","weight":17}]},
                 {"rolls":2.0,"entries":[{"type":"minecraft:item","name":"immortal_cultivation_mod:lingzhi"}]}]}""");
        assertEquals(2, pool.size());
        assertTrue(pool.getFirst().details().contains(text("weight", 3, 20)));
        assertTrue(pool.get(1).details().stream().noneMatch(line -> line.getString().startsWith("Weight")));
        assertTrue(pool.get(1).details().contains(text("rolls", "2")));
        assertEquals(List.of("acquisition/immortal_cultivation_mod/blocks/spirit_stone_ore/immortal_cultivation_mod/blocks/spirit_stone_ore/p0_e0",
                "acquisition/immortal_cultivation_mod/blocks/spirit_stone_ore/immortal_cultivation_mod/blocks/spirit_stone_ore/p1_e0"),
                pool.stream().map(page -> page.id().getPath()).toList());
    }

    @Test
    void numberRangesKeepZeroBoundsAndShowOtherShapes() {
        List<AcquisitionRecipe> counts = pages(ORE, """
                {"pools":[{"rolls":{"type":"minecraft:uniform","min":0,"max":2},"entries":[
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone","functions":[
                    {"function":"minecraft:set_count","count":{"min":0,"max":3}},{"function":"minecraft:set_count","count":{"value":4.50}},
                    {"function":"minecraft:explosion_decay"},{"function":"example:glow"}]},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:nuomi","functions":[
                    {"function":"minecraft:set_count","count":{"type":"minecraft:binomial","n":3,"p":0.5}}]}]}]}""");
        List<Component> stone = counts.getFirst().details();
        // The later set_count wins, and the count leads the details.
        assertEquals(text("count", "4.5"), stone.getFirst());
        assertTrue(stone.contains(text("rolls", "0–2")) && stone.contains(text("explosion_decay"))
                && stone.contains(text("function", "example:glow")));
        assertEquals(text("count", "{\"type\":\"minecraft:binomial\",\"n\":3,\"p\":0.5}"), counts.get(1).details().getFirst());
    }

    @Test
    void alternativesNegateEarlierConditionalChildrenAndStopAtAnUnconditionalOne() {
        List<AcquisitionRecipe> alternatives = pages(ORE, """
                {"pools":[{"rolls":1,"entries":[{"type":"minecraft:alternatives","children":[
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone_ore","conditions":[
                    {"condition":"minecraft:match_tool","predicate":{"enchantments":"minecraft:silk_touch"}}]},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:medium_spirit_stone","conditions":[
                    {"condition":"minecraft:random_chance","chance":0.05}]},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone"},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:high_spirit_stone"}]}]}]}""");
        // The unconditional spirit stone always wins, so the high-grade stone after it is never reached.
        assertEquals(List.of("spirit_stone_ore", "medium_spirit_stone", "spirit_stone"),
                alternatives.stream().map(page -> page.result().getItem().toString().substring("immortal_cultivation_mod:".length())).toList());
        Component notSilk = text("not", Component.empty().append(text("silk")));
        Component notChance = text("not", Component.empty().append(text("chance", "5.00%")));
        assertTrue(alternatives.get(1).details().contains(notSilk) && !alternatives.get(1).details().contains(notChance));
        assertTrue(alternatives.get(2).details().containsAll(List.of(notSilk, notChance)));
        // A group visits every child; nothing is negated there.
        List<AcquisitionRecipe> group = pages(ORE, """
                {"pools":[{"rolls":1,"entries":[{"type":"minecraft:group","children":[
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone","conditions":[{"condition":"minecraft:killed_by_player"}]},
                  {"type":"minecraft:item","name":"immortal_cultivation_mod:lingzhi"},
                  {"type":"minecraft:tag","name":"minecraft:logs"},
                  {"type":"minecraft:item","name":"example:missing"}]}]}]}""");
        assertEquals(2, group.size());
        assertTrue(group.get(1).details().stream().noneMatch(line -> line.getString().startsWith("Not")));
    }

    @Test
    void sourcesComeFromTheTablePathAndModifierConditions() {
        String item = """
                {"pools":[{"rolls":1,"entries":[{"type":"minecraft:item","name":"immortal_cultivation_mod:spirit_stone"}]}]}""";
        assertTrue(pages(ResourceLocation.parse("immortal_cultivation_mod:blocks/no_such_block"), item).isEmpty());
        assertTrue(pages(ResourceLocation.parse("immortal_cultivation_mod:gameplay/fishing"), item).isEmpty());
        assertTrue(pages(ResourceLocation.parse("immortal_cultivation_mod:chests/cave_bonus"), item).isEmpty());
        assertTrue(pages(ResourceLocation.parse("immortal_cultivation_mod:spirit_stone_ore"), item).isEmpty());
        AcquisitionRecipe chest = pages(ResourceLocation.parse("minecraft:chests/village/village_toolsmith"), item).getFirst();
        assertEquals("Chest: village village toolsmith", chest.sourceName().getString());
        JsonObject modifier = JsonParser.parseString("""
                {"type":"neoforge:add_table","table":"immortal_cultivation_mod:chests/ancient_city_bonus","conditions":[
                  {"condition":"minecraft:any_of","terms":[{"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/ancient_city"},
                    {"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/ancient_city_ice_box"}]},
                  {"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/ancient_city"},
                  {"condition":"minecraft:random_chance","chance":0.5}]}""").getAsJsonObject();
        assertEquals(List.of(ResourceLocation.parse("minecraft:chests/ancient_city"), ResourceLocation.parse("minecraft:chests/ancient_city_ice_box")),
                AcquisitionCatalog.modifierSources(modifier));
    }

    /** Runs collect() from a class loader whose loot index lists a good table, a missing file, then another table. */
    @Test
    void aMissingIndexedFileIsLoggedAndKeepsThePagesReadBeforeIt() throws Exception {
        String index = "data/immortal_cultivation_mod/loot_table/blocks/spirit_stone_ore.json\n"
                + "data/immortal_cultivation_mod/loot_table/blocks/missing.json\n"
                + "data/immortal_cultivation_mod/loot_table/chests/cave_treasure.json\n";
        ClassLoader parent = AcquisitionCatalog.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(AcquisitionCatalog.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return name.endsWith("jei/loot_index.txt") ? new ByteArrayInputStream(index.getBytes(StandardCharsets.UTF_8))
                        : parent.getResourceAsStream(name);
            }
        };
        @SuppressWarnings("unchecked")
        List<AcquisitionRecipe> pages = (List<AcquisitionRecipe>) loader.loadClass(AcquisitionCatalog.class.getName())
                .getMethod("collect").invoke(null);
        assertTrue(pages.stream().anyMatch(page -> page.kind() == AcquisitionRecipe.Kind.BLOCK));
        assertTrue(pages.stream().noneMatch(page -> page.kind() == AcquisitionRecipe.Kind.CHEST));
        assertEquals(8, pages.stream().filter(page -> page.kind() == AcquisitionRecipe.Kind.FLAME).count());
    }
}
