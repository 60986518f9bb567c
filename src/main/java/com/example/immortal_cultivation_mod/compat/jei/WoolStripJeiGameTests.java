/*
 * Game test that checks the JEI wool-strip views against the real crafting recipes. It takes the
 * views from WoolStripJeiRecipes.collect and compares each one with WoolStrippingRecipe and
 * WoolStripDyeingRecipe. For every color, it checks matching, results and the shears left behind
 * after cutting. Then it checks dyeing from every source color.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.WoolStripDyeingRecipe;
import com.example.immortal_cultivation_mod.item.WoolStrippingRecipe;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_jei_wool")
@PrefixGameTestTemplate(false)
public final class WoolStripJeiGameTests {
    private WoolStripJeiGameTests() {}

    @GameTest(template = "fate_test")
    public static void allColorViewsMatchActualCraftingAndRetainShears(GameTestHelper h) {
        List<RecipeHolder<CraftingRecipe>> recipes = WoolStripJeiRecipes.collect();
        // Sixteen dye colors times two views (cutting and dyeing) must give exactly 32 recipes,
        // and the set of ids must also be 32, so no two views share an id.
        h.assertTrue(recipes.size() == 32 && new HashSet<>(recipes.stream().map(RecipeHolder::id).toList()).size() == 32,
                "JEI receives distinct cutting and dyeing views for all 16 strip colors");
        WoolStrippingRecipe cutting = new WoolStrippingRecipe(CraftingBookCategory.MISC);
        WoolStripDyeingRecipe dyeing = new WoolStripDyeingRecipe(CraftingBookCategory.MISC);
        for (DyeColor color : DyeColor.values()) {
            // The vanilla wool item is looked up by color name, such as "red_wool".
            Item wool = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(color.getName() + "_wool"));
            CraftingInput cutInput = CraftingInput.of(2, 1, List.of(
                    new ItemStack(wool), new ItemStack(Items.SHEARS)));
            // orElseThrow fails the test outright if the view for a color has no entry under its
            // expected path.
            CraftingRecipe cutView = recipes.stream()
                    .filter(r -> r.id().getPath().equals("jei/wool_stripping/" + color.getName()))
                    .findFirst().orElseThrow().value();
            h.assertTrue(cutting.matches(cutInput, h.getLevel())
                            && cutView.matches(cutInput, h.getLevel())
                            && ItemStack.matches(cutView.getResultItem(h.getLevel().registryAccess()),
                                    cutting.assemble(cutInput, h.getLevel().registryAccess())),
                    "JEI cutting output matches the actual three-strip colored result: " + color);
            // In the two-by-one grid, index 1 is the shears slot. Its remainder must be shears
            // with exactly one point of damage.
            ItemStack remainder = cutView.getRemainingItems(cutInput).get(1);
            h.assertTrue(remainder.is(Items.SHEARS) && remainder.getDamageValue() == 1,
                    "Cutting view retains shears with the same one-durability cost as the real recipe");

            CraftingRecipe dyeView = recipes.stream()
                    .filter(r -> r.id().getPath().equals("jei/wool_strip_dyeing/" + color.getName()))
                    .findFirst().orElseThrow().value();
            // Tries every source strip color against every target dye, 16 times 16 = 256 pairs.
            // The view and the real recipe must both match, and both must give the same output
            // stack.
            for (DyeColor source : DyeColor.values()) {
                CraftingInput input = CraftingInput.of(2, 1, List.of(
                        new ItemStack(ModItems.woolStrip(source)), new ItemStack(DyeItem.byColor(color))));
                h.assertTrue(dyeView.matches(input, h.getLevel())
                                && dyeing.matches(input, h.getLevel())
                                && ItemStack.matches(dyeView.getResultItem(h.getLevel().registryAccess()),
                                        dyeing.assemble(input, h.getLevel().registryAccess())),
                        "Every displayed dyeing input color produces the real selected output color");
            }
        }
        h.succeed();
    }
}
