/*
 * Checks how ForgingSystem maps an item stack to a ForgingRecipe, which item each recipe yields
 * and which stacks may fill a ding slot. It covers jade slips for a ding upgrade and for a pill,
 * and a recipe built by hand whose block has no item form.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry;
import com.example.immortal_cultivation_mod.alchemy.AlchemyForgeRecipes;
import com.example.immortal_cultivation_mod.block.ModBlocks;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** Which recipe a jade slip teaches, what it gives and how its materials fill ding slots. */
class ForgingSystemTest {
    @Test
    void slipsTeachTheirRecipesAndPillSlipsTheirFormula() {
        // Loads the mod on the client side first, so the registered items and blocks read below
        // exist.
        ModLoader.load(Dist.CLIENT);
        // A plain item that is no slip gives no recipe, and so does a slip whose recipe id is
        // unknown.
        assertNull(ForgingSystem.recipe(new ItemStack(Items.IRON_INGOT)));
        assertNull(ForgingSystem.recipe(new ItemStack(new ForgingYujianItem("no_such_recipe", new Item.Properties()))));
        // An upgrade slip yields the item form of the ding block it forms.
        ForgingSystem.ForgingRecipe upgrade = ForgingSystem.recipe(new ItemStack(ModItems.CHI_JIN_SANYANG_DING_YUJIAN.get()));
        assertEquals(ModBlocks.CHI_JIN_SANYANG_DING.get().asItem(), ForgingSystem.resultItem(upgrade));
        // A pill slip is flagged as a pill, gives its output directly and needs exactly the
        // materials of the qingling alchemy formula.
        ForgingSystem.ForgingRecipe pill = ForgingSystem.recipe(new ItemStack(ModItems.QINGLING_PILL_YUJIAN.get()));
        assertTrue(AlchemyForgeRecipes.isPill(pill.id()) && pill.directOutput());
        assertEquals(AlchemyChemistry.formula("qingling").required(), pill.required());
        assertEquals(ModItems.QINGLING_PILL.get(), ForgingSystem.resultItem(pill));
        // Neither the string "alchemy_" alone nor the upgrade recipe's id counts as a pill.
        assertFalse(AlchemyForgeRecipes.isPill("alchemy_") || AlchemyForgeRecipes.isPill(upgrade.id()));
        // A block formed in the ding that has no item form gives nothing to show.
        assertEquals(Items.AIR, ForgingSystem.resultItem(new ForgingSystem.ForgingRecipe("block_only",
                new Block(BlockBehaviour.Properties.of()), 900, Map.of(), true, 0, "")));
        // Plain materials may fill a ding slot; the sword embryo may not.
        assertTrue(ForgingSystem.canStackInForgingRecipe(new ItemStack(Items.IRON_INGOT)));
        assertFalse(ForgingSystem.canStackInForgingRecipe(new ItemStack(ModItems.SWORD_EMBRYO.get())));
    }
}
