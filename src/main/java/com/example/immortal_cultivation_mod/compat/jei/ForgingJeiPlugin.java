/*
 * Connects the mod's content to JEI. It registers one forging category and four acquisition
 * categories, then fills them with recipes. Forging recipes are found by scanning the item
 * registry, acquisition entries come from AcquisitionCatalog and are split by kind, and wool-strip
 * views go into the vanilla crafting category. It also tells flame vessel stacks apart by the
 * flame they hold, adds filled vessels to the ingredient list, and names catalysts. The public
 * RecipeType constants are what the categories return from getRecipeType, and they are how JEI
 * pairs each recipe list with its category.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry;
import com.example.immortal_cultivation_mod.alchemy.AlchemyForgeRecipes;
import com.example.immortal_cultivation_mod.alchemy.PillData;
import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.item.ForgingYujianItem;
import com.example.immortal_cultivation_mod.item.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

@JeiPlugin
public final class ForgingJeiPlugin implements IModPlugin {
    public static final RecipeType<ForgingJeiRecipe> FORGING =
            RecipeType.create("immortal_cultivation_mod", "forging", ForgingJeiRecipe.class);
    /**
     * All four acquisition types share the AcquisitionRecipe class and differ only by path. The
     * matching Kind is passed separately to each category and to the filters in registerRecipes.
     */
    public static final RecipeType<AcquisitionRecipe> MOB_DROPS = acquisitionType("mob_drops");
    public static final RecipeType<AcquisitionRecipe> BLOCK_DROPS = acquisitionType("block_drops");
    public static final RecipeType<AcquisitionRecipe> CHEST_LOOT = acquisitionType("chest_loot");
    public static final RecipeType<AcquisitionRecipe> FLAME_CAPTURE = acquisitionType("flame_capture");

    private static RecipeType<AcquisitionRecipe> acquisitionType(String path) {
        return RecipeType.create("immortal_cultivation_mod", path, AcquisitionRecipe.class);
    }
    private static final ResourceLocation PLUGIN_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "forging_jei");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper helper = registration.getJeiHelpers().getGuiHelper();
        // Each acquisition category receives its type, the kind it lays out, and an icon stack;
        // the flame category uses the vessel as its icon.
        registration.addRecipeCategories(
                new ForgingRecipeCategory(helper),
                new AcquisitionRecipeCategory(helper, MOB_DROPS, AcquisitionRecipe.Kind.MOB,
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ROTTEN_FLESH)),
                new AcquisitionRecipeCategory(helper, BLOCK_DROPS, AcquisitionRecipe.Kind.BLOCK,
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE)),
                new AcquisitionRecipeCategory(helper, CHEST_LOOT, AcquisitionRecipe.Kind.CHEST,
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CHEST)),
                new AcquisitionRecipeCategory(helper, FLAME_CAPTURE, AcquisitionRecipe.Kind.FLAME,
                        new net.minecraft.world.item.ItemStack(ModItems.FLAME_VESSEL.get())));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(RecipeTypes.CRAFTING, WoolStripJeiRecipes.collect());
        registration.addRecipes(FORGING, collectRecipes());
        // The catalog is collected once and filtered four times. Each entry lands in the category
        // whose kind equals its own.
        java.util.List<AcquisitionRecipe> acquisition = AcquisitionCatalog.collect();
        registration.addRecipes(MOB_DROPS, acquisition.stream().filter(
                recipe -> recipe.kind() == AcquisitionRecipe.Kind.MOB).toList());
        registration.addRecipes(BLOCK_DROPS, acquisition.stream().filter(
                recipe -> recipe.kind() == AcquisitionRecipe.Kind.BLOCK).toList());
        registration.addRecipes(CHEST_LOOT, acquisition.stream().filter(
                recipe -> recipe.kind() == AcquisitionRecipe.Kind.CHEST).toList());
        registration.addRecipes(FLAME_CAPTURE, acquisition.stream().filter(
                recipe -> recipe.kind() == AcquisitionRecipe.Kind.FLAME).toList());
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Without this interpreter, JEI would treat every vessel as the same item. The flame id,
        // or "empty" when there is no flame, makes each filled vessel a separate entry, plus one
        // more for the empty vessel.
        registration.registerSubtypeInterpreter(ModItems.FLAME_VESSEL.get(),
                new ISubtypeInterpreter<>() {
                    @Override
                    public Object getSubtypeData(ItemStack stack, UidContext context) {
                        var flame = FlameVesselItem.flame(stack);
                        return flame == null ? "empty" : flame.id();
                    }

                    @Override
                    public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                        // The legacy string form reuses the same subtype data as the newer form.
                        return (String) getSubtypeData(stack, context);
                    }
                });
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // Adds the result stack of each flame entry from the catalog, so filled vessels can be
        // browsed and searched like normal items.
        registration.addExtraItemStacks(AcquisitionCatalog.flames().stream()
                .map(AcquisitionRecipe::result).toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Any of the three listed cauldron blocks is shown as able to perform forging. The vessel
        // is the catalyst for flame capture.
        registration.addRecipeCatalysts(FORGING,
                ModBlocks.CU_TIE_XIAODING.get(),
                ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get());
        registration.addRecipeCatalysts(FLAME_CAPTURE, ModItems.FLAME_VESSEL.get());
    }

    /**
     * Walks every registered item and keeps only this mod's ForgingYujianItem instances. For each
     * one, it asks ForgingSystem for the recipe of a plain one-item stack. Items with no recipe,
     * or whose result resolves to air, are skipped, so they produce no page.
     */
    private static List<ForgingJeiRecipe> collectRecipes() {
        List<ForgingJeiRecipe> recipes = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (!itemId.getNamespace().equals("immortal_cultivation_mod")
                    || !(item instanceof ForgingYujianItem)) {
                continue;
            }
            ItemStack jadeSlip = new ItemStack(item);
            ForgingSystem.ForgingRecipe forgingRecipe = ForgingSystem.recipe(jadeSlip);
            if (forgingRecipe == null) {
                continue;
            }
            ItemLike resultItem = ForgingSystem.resultItem(forgingRecipe);
            if (resultItem.asItem() == Items.AIR) {
                continue;
            }
            // Each recipe id becomes "forging/<recipe id>" in the mod namespace, which keeps it
            // unique among the mod's JEI ids.
            ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath(
                    "immortal_cultivation_mod", "forging/" + forgingRecipe.id());
            // Pill recipes show a freshly brewed pill; the formula id follows an 8-character prefix
            ItemStack result = AlchemyForgeRecipes.isPill(forgingRecipe.id())
                    ? PillData.create(AlchemyChemistry.brew(
                            AlchemyChemistry.formula(forgingRecipe.id().substring(8)),
                            AlchemyChemistry.formula(forgingRecipe.id().substring(8)).required()))
                    : new ItemStack(resultItem);
            recipes.add(new ForgingJeiRecipe(recipeId, jadeSlip, forgingRecipe, result));
        }
        // Sorting by id string gives a fixed page order that does not depend on registry iteration
        // order. List.copyOf returns an unmodifiable list.
        recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        return List.copyOf(recipes);
    }
}
