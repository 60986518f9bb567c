/*
 * Registers the mod's two crafting serializers, each a SimpleCraftingRecipeSerializer built from a
 * recipe class's constructor, so recipe data naming wool_stripping or wool_strip_dyeing in the
 * mod's namespace is built by those classes.
 */
package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "immortal_cultivation_mod");
    /**
     * The serializer hands the constructor only the crafting book category, so all matching and
     * result logic lives in WoolStrippingRecipe itself.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<WoolStrippingRecipe>> WOOL_STRIPPING =
            RECIPE_SERIALIZERS.register("wool_stripping", () -> new SimpleCraftingRecipeSerializer<>(WoolStrippingRecipe::new));
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<WoolStripDyeingRecipe>> WOOL_STRIP_DYEING =
            RECIPE_SERIALIZERS.register("wool_strip_dyeing", () -> new SimpleCraftingRecipeSerializer<>(WoolStripDyeingRecipe::new));

    private ModRecipeSerializers() {
    }
}
