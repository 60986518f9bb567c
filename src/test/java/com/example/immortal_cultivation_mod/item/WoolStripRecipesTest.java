package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cutting wool into strips and dyeing strips, as the shipped recipe data makes them. */
class WoolStripRecipesTest {
    private static final WoolStrippingRecipe CUTTING = new WoolStrippingRecipe(CraftingBookCategory.MISC);
    private static final WoolStripDyeingRecipe DYEING = new WoolStripDyeingRecipe(CraftingBookCategory.MISC);

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    private static CraftingInput grid(ItemStack... stacks) {
        return CraftingInput.of(stacks.length, 1, List.of(stacks));
    }

    @Test
    void shippedRecipesNameTheRegisteredSerializers() throws Exception {
        for (String name : List.of("wool_stripping", "wool_strip_dyeing")) {
            JsonObject json;
            try (var in = getClass().getClassLoader().getResourceAsStream("data/immortal_cultivation_mod/recipe/" + name + ".json")) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            var serializer = (SimpleCraftingRecipeSerializer<?>) BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            assertSame(serializer, serializer.read(json.get("category").getAsString()).getSerializer());
        }
    }

    @Test
    void cuttingTakesOneWoolAndOneShearsAndWearsTheShears() {
        ItemStack shears = new ItemStack(Items.SHEARS);
        ItemStack wool = new ItemStack(WoolStrippingRecipe.wool(DyeColor.CYAN));
        CraftingInput input = grid(ItemStack.EMPTY, shears, wool);
        assertTrue(CUTTING.matches(input, null));
        ItemStack strips = CUTTING.assemble(input, null);
        assertTrue(strips.is(ModItems.woolStrip(DyeColor.CYAN)) && strips.getCount() == 3);
        assertEquals(List.of(0, 1, 0), CUTTING.getRemainingItems(input).stream().map(ItemStack::getDamageValue).toList());
        assertTrue(CUTTING.getRemainingItems(input).get(1).is(Items.SHEARS));
        // Shears one use from breaking are used up.
        ItemStack worn = shears.copy();
        worn.setDamageValue(worn.getMaxDamage() - 1);
        assertTrue(CUTTING.getRemainingItems(grid(wool, worn)).get(1).isEmpty());
        for (CraftingInput wrong : List.of(grid(wool), grid(shears, shears, wool), grid(wool, wool.copy(), shears),
                grid(wool, new ItemStack(DyeItem.byColor(DyeColor.RED))), grid(new ItemStack(Items.IRON_INGOT), shears))) {
            assertFalse(CUTTING.matches(wrong, null));
            assertTrue(CUTTING.assemble(wrong, null).isEmpty());
        }
    }

    @Test
    void dyeingTakesOneStripAndOneDye() {
        ItemStack strip = new ItemStack(ModItems.woolStrip(DyeColor.WHITE));
        ItemStack dye = new ItemStack(DyeItem.byColor(DyeColor.PURPLE));
        assertTrue(ItemStack.matches(new ItemStack(ModItems.woolStrip(DyeColor.PURPLE)), DYEING.assemble(grid(dye, strip), null)));
        for (CraftingInput wrong : List.of(grid(strip), grid(dye), grid(strip, strip.copy(), dye), grid(strip, dye, dye.copy()),
                grid(strip, new ItemStack(Items.SHEARS)))) {
            assertFalse(DYEING.matches(wrong, null));
        }
    }
}
