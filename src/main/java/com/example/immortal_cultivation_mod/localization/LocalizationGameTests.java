/*
 * Game tests that load the packaged en_us and zh_cn language JSON files from the classpath and
 * check that the mod's translation keys exist with non-blank text in both. One test walks the
 * built-in registries for items, blocks, entity types, mob effects, attributes and creative tabs,
 * filtered to the mod namespace. The other builds keys from the mod's own catalogs: spells,
 * cultivation methods, spirit roots, body types, flames, alchemy enums and plants, and guidance
 * chapters with their objectives. Each test gathers missing keys per locale through the require
 * overloads, removes duplicates, prefixes the locale, and fails with the total count and the first
 * eight keys.
 */
package com.example.immortal_cultivation_mod.localization;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry;
import com.example.immortal_cultivation_mod.attachment.BodyTypes;
import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.attachment.SpiritRoots;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.guidance.DaoGuidanceContent;
import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With template prefixing turned off, the "fate_test" template name is used as written rather than
 * combined with the class name.
 */
@GameTestHolder("immortal_cultivation_localization")
@PrefixGameTestTemplate(false)
public final class LocalizationGameTests {
    /**
     * This namespace filters the registry entries, forms the language resource path and goes into
     * the hand-built spell and root-count keys.
     */
    private static final String MOD = "immortal_cultivation_mod";

    @GameTest(template = "fate_test")
    public static void registeredItemsBlocksEntitiesEffectsAndTabsHaveBothLanguages(GameTestHelper h) {
        // missing spans both locales, while localMissing is reset per locale so that distinct only
        // merges repeats within one locale, such as an item and a block that report the same key.
        var missing = new ArrayList<String>();
        for (String locale : List.of("en_us", "zh_cn")) {
            JsonObject lang = language(locale);
            var localMissing = new ArrayList<String>();
            BuiltInRegistries.ITEM.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDescriptionId(new net.minecraft.world.item.ItemStack(e.getValue())), localMissing));
            BuiltInRegistries.BLOCK.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDescriptionId(), localMissing));
            BuiltInRegistries.ENTITY_TYPE.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDescriptionId(), localMissing));
            BuiltInRegistries.MOB_EFFECT.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDescriptionId(), localMissing));
            BuiltInRegistries.ATTRIBUTE.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDescriptionId(), localMissing));
            BuiltInRegistries.CREATIVE_MODE_TAB.entrySet().stream()
                    .filter(e -> e.getKey().location().getNamespace().equals(MOD))
                    .forEach(e -> require(lang, e.getValue().getDisplayName(), localMissing));
            // Each key is reported once per locale, for example "zh_cn: " followed by the key.
            missing.addAll(localMissing.stream().distinct().map(k -> locale + ": " + k).toList());
        }
        // The message gives the full count but lists at most eight keys, to keep the failure
        // short.
        h.assertTrue(missing.isEmpty(), "Untranslated registered content: " + missing.size()
                + " missing: " + String.join(", ", missing.stream().limit(8).toList()));
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void generatedCatalogAndGuidanceKeysHaveBothLanguages(GameTestHelper h) {
        var missing = new ArrayList<String>();
        for (String locale : List.of("en_us", "zh_cn")) {
            JsonObject lang = language(locale);
            var localMissing = new ArrayList<String>();
            for (ModSpells.SpellDef spell : ModSpells.all()) {
                require(lang, spell.name(), localMissing);
                // The description key is assembled here from the spell's translationKey instead of
                // being read from the definition.
                require(lang, "spell." + MOD + "." + spell.translationKey() + ".description", localMissing);
            }
            for (CultivationMethods.MethodDef method : CultivationMethods.allMethods()) {
                require(lang, method.nameKey(), localMissing);
                // Methods that share an element add the same spec key more than once; distinct
                // later keeps only one.
                require(lang, SpiritRoots.elementSpecDisplayName(method.element()), localMissing);
            }
            for (String root : SpiritRoots.ALL_ELEMENTS) {
                require(lang, SpiritRoots.elementDisplayName(root), localMissing);
            }
            for (String grade : SpiritRoots.GRADES) require(lang, SpiritRoots.gradeDisplayName(grade), localMissing);
            for (String body : BodyTypes.VALUES) require(lang, BodyTypes.displayName(body), localMissing);
            // The loop bound is inclusive, so six root-count keys are checked, 0 through 5.
            for (int n = 0; n <= 5; n++) {
                require(lang, "cultivation." + MOD + ".roots." + n, localMissing);
            }
            // One name built from a fixed three-element list and a grade is checked, so the key
            // pattern for combined root names is covered.
            require(lang, SpiritRoots.displayName(List.of("光", "暗", "火"), "天"), localMissing);
            for (FlameKind flame : FlameKind.values()) {
                require(lang, flame.displayName(), localMissing);
                require(lang, flame.affinity(), localMissing);
                require(lang, flame.maxGrade(), localMissing);
            }
            for (AlchemyChemistry.Element element : AlchemyChemistry.Element.values()) {
                // The enum constant name is used exactly as written, with its case kept, so the
                // JSON keys must match it character for character.
                require(lang, "alchemy.element." + element.name(), localMissing);
            }
            for (AlchemyChemistry.Effect effect : AlchemyChemistry.Effect.values()) {
                require(lang, "alchemy.effect." + effect.name(), localMissing);
            }
            for (AlchemyChemistry.Trait trait : AlchemyChemistry.Trait.values()) {
                require(lang, "alchemy.trait." + trait.name(), localMissing);
            }
            // Plant keys come from the key set of the PLANTS map.
            for (String plant : AlchemyChemistry.PLANTS.keySet()) {
                require(lang, "alchemy.plant." + plant, localMissing);
            }
            for (DaoGuidanceContent.Chapter chapter : DaoGuidanceContent.chapters()) {
                require(lang, DaoGuidanceContent.chapterKey(chapter.id(), "name"), localMissing);
                require(lang, DaoGuidanceContent.chapterKey(chapter.id(), "intro"), localMissing);
                // Every objective needs its own name and detail keys, scoped by both chapter id
                // and objective id.
                for (DaoGuidanceContent.Objective objective : chapter.objectives()) {
                    require(lang, DaoGuidanceContent.objectiveKey(chapter.id(), objective.id(), "name"), localMissing);
                    require(lang, DaoGuidanceContent.objectiveKey(chapter.id(), objective.id(), "detail"), localMissing);
                }
            }
            missing.addAll(localMissing.stream().distinct().map(k -> locale + ": " + k).toList());
        }
        h.assertTrue(missing.isEmpty(), "Untranslated catalog entries: " + missing.size()
                + " missing: " + String.join(", ", missing.stream().limit(8).toList()));
        h.succeed();
    }

    private static JsonObject language(String locale) {
        // getResourceAsStream returns null for a missing resource, so the reader is built only
        // when the stream exists; try-with-resources skips closing null resources.
        try (InputStream in = LocalizationGameTests.class.getResourceAsStream("/assets/" + MOD + "/lang/" + locale + ".json");
                InputStreamReader reader = in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8)) {
            if (reader == null) {
                throw new IllegalStateException("Missing packaged language: " + locale);
            }
            // The file's top level must be a JSON object, or getAsJsonObject throws and the test
            // errors.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void require(JsonObject lang, String key, List<String> missing) {
        // A key counts as missing when it is absent or its text is blank, such as "" or "  ".
        if (!lang.has(key) || lang.get(key).getAsString().isBlank()) missing.add(key);
    }

    private static void require(JsonObject lang, Component component, List<String> missing) {
        // Only translatable contents add a key; Component arguments are checked recursively, and
        // other arguments such as numbers or plain strings are skipped.
        if (component.getContents() instanceof TranslatableContents text) {
            require(lang, text.getKey(), missing);
            for (Object arg : text.getArgs()) {
                if (arg instanceof Component child) require(lang, child, missing);
            }
        }
        // Siblings are walked whatever this component's own contents are, so a literal component
        // with a translatable sibling is still checked.
        for (Component sibling : component.getSiblings()) require(lang, sibling, missing);
    }
}
