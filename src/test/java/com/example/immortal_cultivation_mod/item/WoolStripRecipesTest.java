package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** Cutting wool into strips and dyeing strips, as the shipped recipe data makes them. */
class WoolStripRecipesTest {
    private static CraftingRecipe shipped(String name) throws Exception {
        try (var in = WoolStripRecipesTest.class.getClassLoader().getResourceAsStream("data/immortal_cultivation_mod/recipe/" + name + ".json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            var serializer = (SimpleCraftingRecipeSerializer<?>) BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            CraftingRecipe recipe = serializer.read(json.get("category").getAsString());
            assertSame(serializer, recipe.getSerializer());
            return recipe;
        }
    }

    private static CraftingInput grid(ItemStack... stacks) {
        return CraftingInput.of(stacks.length, 1, List.of(stacks));
    }

    @Test
    void cuttingTakesOneWoolAndOneShearsAndDyeingOneStripAndOneDye() throws Exception {
        ModLoader.load(Dist.CLIENT);
        CraftingRecipe cutting = shipped("wool_stripping");
        ItemStack shears = new ItemStack(Items.SHEARS);
        ItemStack wool = new ItemStack(WoolStrippingRecipe.wool(DyeColor.CYAN));
        ItemStack strips = cutting.assemble(grid(ItemStack.EMPTY, shears, wool), null);
        assertTrue(strips.is(ModItems.woolStrip(DyeColor.CYAN)) && strips.getCount() == 3);
        // Shears one use from breaking are used up.
        ItemStack worn = shears.copy();
        worn.setDamageValue(worn.getMaxDamage() - 1);
        assertTrue(cutting.getRemainingItems(grid(wool, worn)).get(1).isEmpty());
        ItemStack dye = new ItemStack(DyeItem.byColor(DyeColor.PURPLE));
        for (CraftingInput wrong : List.of(grid(wool), grid(shears, shears, wool), grid(wool, wool, shears), grid(wool, dye))) {
            assertFalse(cutting.matches(wrong, null));
        }

        CraftingRecipe dyeing = shipped("wool_strip_dyeing");
        assertTrue(ItemStack.matches(new ItemStack(ModItems.woolStrip(DyeColor.PURPLE)), dyeing.assemble(grid(dye, strips), null)));
        for (CraftingInput wrong : List.of(grid(strips), grid(strips, strips, dye), grid(strips, dye, dye), grid(strips, shears))) {
            assertFalse(dyeing.matches(wrong, null));
            assertEquals(ItemStack.EMPTY, dyeing.assemble(wrong, null));
        }
    }
}
