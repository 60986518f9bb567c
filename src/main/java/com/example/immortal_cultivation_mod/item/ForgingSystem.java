package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry;
import com.example.immortal_cultivation_mod.alchemy.AlchemyForgeRecipes;
import com.example.immortal_cultivation_mod.block.ModBlocks;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

/** Forging in a ding: recipes and what forged items carry. */
public final class ForgingSystem {
    /** Custom-data flag set on a weapon that came out of a ding. */
    static final String FORGED_WEAPON = "ForgedWeapon";

    private ForgingSystem() {
    }

    public static boolean isForgedWeapon(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(FORGED_WEAPON);
    }

    /**
     * A forging recipe: what the ding forms (moldItem), at what average temperature, from which
     * materials and spirit stones, with which fire (blank: any), and whether it comes out finished or
     * must still be tempered in water.
     */
    public record ForgingRecipe(String id, ItemLike moldItem, int averageTemp, Map<Item, Integer> required,
            boolean directOutput, int spiritStoneCount, String requiredFireType) {
    }

    /** The recipe the jade slip teaches, or null for anything else. */
    @Nullable
    public static ForgingRecipe recipe(ItemStack jadeSlip) {
        if (!(jadeSlip.getItem() instanceof ForgingYujianItem slip)) {
            return null;
        }
        String id = slip.recipeId();
        if (AlchemyForgeRecipes.isPill(id)) {
            AlchemyChemistry.Formula formula = AlchemyChemistry.formula(id.substring(AlchemyForgeRecipes.PREFIX.length()));
            return new ForgingRecipe(id, formula.pill().get(), 800, formula.required(), true, 10, "");
        }
        return switch (id) {
            case "qingfeng_sword" -> new ForgingRecipe(id, ModItems.QINGFENG_SWORD.get(), 1_200,
                    Map.of(Items.IRON_INGOT, 70, ModItems.SWORD_EMBRYO.get(), 2), false, 100, "");
            case "xuantie_sword" -> new ForgingRecipe(id, ModItems.XUANTIE_SWORD.get(), 3_000,
                    Map.of(Items.IRON_INGOT, 32, Items.GOLD_INGOT, 8), false, 0, "earth_fire");
            case "chi_jin_sanyang_ding" -> new ForgingRecipe(id, ModBlocks.CHI_JIN_SANYANG_DING.get(), 6_500,
                    Map.of(Items.GOLD_INGOT, 8, ModItems.JINDAN_YAODAN.get(), 6), true, 64, "zhen_fire");
            default -> null;
        };
    }

    /** What forging gives: the formed item; a block formed without an item form resolves to air. */
    public static ItemLike resultItem(ForgingRecipe recipe) {
        return recipe.moldItem().asItem();
    }

    /** Stackable materials share a ding slot; the rest take one slot each. */
    public static boolean canStackInForgingRecipe(ItemStack stack) {
        return stack.getMaxStackSize() > 1;
    }
}
