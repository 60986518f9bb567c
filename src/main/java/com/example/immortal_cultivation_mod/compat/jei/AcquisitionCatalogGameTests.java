/*
 * Game tests that run the acquisition catalog builder and check its output. They cover the size of
 * the shipped catalog, id uniqueness, coverage of beasts, ores, plants and chests, how bonus
 * tables attach to real mobs and vanilla chests, how nested alternatives render, and that the
 * flame pages are complete. Each test builds its own data and calls succeed only after every
 * assertion passes.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.entity.BeastSpawnRules;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are used without a class prefix, so every test loads the "fate_test" structure
 * directly.
 */
@GameTestHolder("immortal_cultivation_jei_acquisition")
@PrefixGameTestTemplate(false)
public final class AcquisitionCatalogGameTests {
    @GameTest(template = "fate_test", timeoutTicks = 100)
    public static void shippedCatalogCoversEveryWildBeastOresPlantsAndChestSources(GameTestHelper helper) {
        List<AcquisitionRecipe> recipes = AcquisitionCatalog.collect();
        // Only a lower bound is checked, so adding tables never breaks this test.
        helper.assertTrue(recipes.size() > 250, "Shipped loot and bonus tables generate a substantial acquisition catalog");
        // Duplicate ids would collapse in the set, making it smaller than the list.
        helper.assertTrue(new HashSet<>(recipes.stream().map(AcquisitionRecipe::id).toList()).size() == recipes.size(),
                "Every acquisition recipe has a unique registry ID");

        // Each beast with spawn rules needs at least one MOB page whose source name equals the
        // entity's plain description.
        for (var entity : BeastSpawnRules.rules().keySet()) {
            helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.MOB
                            && recipe.sourceName().equals(entity.getDescription())),
                    "Every wild beast has JEI drop sources: " + BuiltInRegistries.ENTITY_TYPE.getKey(entity));
        }
        // SPIRIT_STONE comes from the imported ModItems class, while the pill below uses the fully
        // qualified ModItems from the item package.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.BLOCK
                        && recipe.result().is(ModItems.SPIRIT_STONE.get())),
                "Spirit stones can be looked up as ore drops");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.BLOCK
                        && BuiltInRegistries.ITEM.getKey(recipe.result().getItem()).getPath().equals("nuomi")),
                "Plant harvests are registered alongside ores");
        helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.CHEST
                        && recipe.result().is(com.example.immortal_cultivation_mod.item.ModItems.ENLIGHTENMENT_PILL.get())),
                "Cave chest acquisitions include the enlightenment pill");
        helper.assertTrue(recipes.stream().noneMatch(recipe -> recipe.result().isEmpty() || recipe.sourceIcon().isEmpty()),
                "All recipes have registered, nonempty source and result icons");
        helper.succeed();
    }

    @GameTest(template = "fate_test", timeoutTicks = 100)
    public static void bonusLootUsesActualMobsAndStructuresRatherThanFakeBonusSources(GameTestHelper helper) {
        List<AcquisitionRecipe> recipes = AcquisitionCatalog.collect();
        // The weight check expects "3 of 20", where the total includes empty entries in the same
        // pool.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.MOB
                        && recipe.id().getPath().contains("entities/blood_ape_demon_general/")
                        && BuiltInRegistries.ITEM.getKey(recipe.result().getItem()).getPath().equals("high_sword_grindstone")
                        && recipe.details().contains(AcquisitionCatalog.text("weight", 3, 20))),
                "Boss bonus grindstone appears under the blood ape, including empty-entry weight");
        // The ancient city pages exist only because a modifier's conditions name that vanilla
        // table.
        helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.kind() == AcquisitionRecipe.Kind.CHEST
                        && recipe.id().getPath().contains("minecraft/chests/ancient_city/")),
                "Mod bonus loot can be acquired in vanilla ancient city chests");
        // No id may use a bonus table as its source segment. Those tables appear only in the data
        // segment.
        helper.assertTrue(recipes.stream().noneMatch(recipe -> recipe.id().getPath()
                        .matches("acquisition/immortal_cultivation_mod/(chests|entities)/[^/]*_bonus/.*")),
                "Bonus tables themselves are never shown as actual mobs or buildings");
        helper.succeed();
    }

    @GameTest(template = "fate_test", timeoutTicks = 100)
    public static void nestedAlternativesRetainToolConditionsChancesAndZeroCountRanges(GameTestHelper helper) {
        // A pool rolling 0–2 with one alternatives entry. The first child drops stone under Silk
        // Touch. The second has a 5% chance of dropping 0–3 diamonds with a Fortune bonus.
        JsonObject json = JsonParser.parseString("""
                {"pools":[{"rolls":{"min":0,"max":2},"entries":[
                  {"type":"minecraft:alternatives","children":[
                    {"type":"minecraft:item","name":"minecraft:stone","conditions":[
                      {"condition":"minecraft:match_tool","predicate":{"enchantment":"minecraft:silk_touch"}}]},
                    {"type":"minecraft:item","name":"minecraft:diamond","conditions":[
                      {"condition":"minecraft:random_chance","chance":0.05}],"functions":[
                      {"function":"minecraft:set_count","count":{"min":0,"max":3}},
                      {"function":"minecraft:apply_bonus","enchantment":"minecraft:fortune"}]}]}]}]}
                """).getAsJsonObject();
        List<AcquisitionRecipe> recipes = new ArrayList<>();
        ResourceLocation table = ResourceLocation.parse("minecraft:blocks/stone");
        // The same id is passed as source and data, and "blocks/stone" resolves to the stone
        // block.
        AcquisitionCatalog.appendTable(recipes, table, table, json);
        // Two pages appear because the stone child is conditional, so the loop reaches the diamond
        // child.
        helper.assertTrue(recipes.size() == 2, "Alternative item entries are both discoverable");
        // Children are visited in order, so the diamond page is second.
        AcquisitionRecipe diamond = recipes.get(1);
        // Traced through visit, the diamond details are count 0–3, rolls 0–2, not silk, chance
        // 5.00%, fortune bonus, shipped loot and the table id.
        helper.assertTrue(diamond.details().contains(AcquisitionCatalog.text("count", "0–3"))
                        && diamond.details().contains(AcquisitionCatalog.text("rolls", "0–2")),
                "Zero-valued count and roll bounds remain intact");
        helper.assertTrue(diamond.details().contains(AcquisitionCatalog.text("chance", "5.00%")),
                "Conditional rare-drop chance is displayed");
        // The negation wraps a single-part join, which is why the expected argument is an empty
        // component holding the "silk" text.
        helper.assertTrue(diamond.details().contains(AcquisitionCatalog.text("not",
                        Component.empty().append(AcquisitionCatalog.text("silk"))))
                        && diamond.details().contains(AcquisitionCatalog.text("fortune_bonus")),
                "Fallback correctly excludes Silk Touch while preserving Fortune bonuses");
        helper.succeed();
    }

    @GameTest(template = "fate_test", timeoutTicks = 100)
    public static void allEightFlamesHaveDistinctCapturedBottlesAndHonestAcquisitionDescriptions(GameTestHelper helper) {
        // Calls flames directly, without reading any loot tables.
        List<AcquisitionRecipe> recipes = AcquisitionCatalog.flames();
        helper.assertTrue(recipes.size() == 8, "All eight special flames have acquisition pages");
        HashSet<FlameKind> kinds = new HashSet<>();
        for (AcquisitionRecipe recipe : recipes) {
            FlameKind kind = FlameVesselItem.flame(recipe.result());
            // HashSet.add returns false on a repeat, so two pages holding the same flame fail this
            // check.
            helper.assertTrue(kind != null && kinds.add(kind), "Every result has a unique filled-vessel subtype");
            // Each page should relate exactly one item, the seed, and include the note that the
            // essence is not an item.
            helper.assertTrue(recipe.relatedItems().size() == 1
                            && recipe.details().contains(AcquisitionCatalog.text("essence_not_item")),
                    "Seed lookup points to capture instructions without claiming natural seeds drop as items");
        }
        helper.succeed();
    }
}
