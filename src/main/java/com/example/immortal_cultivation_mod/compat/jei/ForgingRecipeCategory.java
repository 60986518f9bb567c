/*
 * Lays out the forging page for one ForgingJeiRecipe. The jade slip goes at the top left, and a
 * five-column grid below it holds the materials and spirit stones. The output slot is on the
 * right, and text lines at the bottom give temperature, fire type and process. setRecipe fills the
 * grid through addMaterialSlot, which turns a running slot index into coordinates, so materials
 * and spirit stones share one continuous index. createRecipeExtras draws the flame, the arrow and
 * the text from the same ForgingSystem recipe.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ForgingRecipeCategory implements IRecipeCategory<ForgingJeiRecipe> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 176;
    /**
     * The grid wraps after five slots per row, and each slot takes 18 pixels in both directions.
     */
    private static final int MATERIAL_COLUMNS = 5;
    private final IDrawable icon;

    public ForgingRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.QINGTONG_YINHUO_DING.get());
    }

    @Override
    public RecipeType<ForgingJeiRecipe> getRecipeType() {
        return ForgingJeiPlugin.FORGING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.immortal_cultivation_mod.category.forging");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ForgingJeiRecipe displayRecipe,
            IFocusGroup focuses) {
        ForgingSystem.ForgingRecipe recipe = displayRecipe.forgingRecipe();
        builder.addInputSlot(1, 1)
                .setStandardSlotBackground()
                .setSlotName("jade_slip")
                .addItemStack(displayRecipe.jadeSlip());

        // Required materials are sorted by registry key so the slot order stays the same each time
        // the page is built.
        List<Map.Entry<Item, Integer>> materials = new ArrayList<>(recipe.required().entrySet());
        materials.sort(Comparator.comparing(
                entry -> BuiltInRegistries.ITEM.getKey(entry.getKey()).toString()));
        int slotIndex = 0;
        for (Map.Entry<Item, Integer> material : materials) {
            ItemStack sample = new ItemStack(material.getKey());
            // Items that ForgingSystem does not allow to stack are shown one per slot. For
            // example, 3 of such an item take 3 slots, while 70 of an item that stacks to 64 take
            // a 64-slot and then a 6-slot.
            int maxPerSlot = ForgingSystem.canStackInForgingRecipe(sample)
                    ? sample.getMaxStackSize()
                    : 1;
            for (int remaining = material.getValue(); remaining > 0; ) {
                int displayedCount = Math.min(remaining, maxPerSlot);
                addMaterialSlot(builder, slotIndex,
                        List.of(sample.copyWithCount(displayedCount)),
                        "material_" + slotIndex);
                remaining -= displayedCount;
                slotIndex++;
            }
        }
        int remainingSpiritStones = recipe.spiritStoneCount();
        ItemStack lowSpiritStone = new ItemStack(ModItems.SPIRIT_STONE.get());
        int maxPerSlot = lowSpiritStone.getMaxStackSize();
        // Spirit stones use the same chunking and continue from the last material slot index. Each
        // slot cycles through low, medium and high grades at the same count, with a tooltip saying
        // any grade is accepted. If the stack size is 64, a cost of 100 fills two slots, 64 and
        // 36.
        while (remainingSpiritStones > 0) {
            int displayedCount = Math.min(remainingSpiritStones, maxPerSlot);
            List<ItemStack> spiritStones = List.of(
                    lowSpiritStone.copyWithCount(displayedCount),
                    new ItemStack(ModItems.MEDIUM_SPIRIT_STONE.get()).copyWithCount(displayedCount),
                    new ItemStack(ModItems.HIGH_SPIRIT_STONE.get()).copyWithCount(displayedCount));
            addMaterialSlot(builder, slotIndex, spiritStones, "spirit_stone_" + slotIndex)
                    .addRichTooltipCallback((slotView, tooltip) ->
                            tooltip.add(Component.translatable(
                                    "tooltip.immortal_cultivation_mod.forging_yujian.any_spirit_stone")));
            remainingSpiritStones -= displayedCount;
            slotIndex++;
        }
        builder.addOutputSlot(151, 31)
                .setOutputSlotBackground()
                .setSlotName("result")
                .addItemStack(displayRecipe.result());
        // The result is also a hidden input, so a usage lookup on the result item shows this
        // recipe.
        builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                .addItemStack(displayRecipe.result());
    }

    private static IRecipeSlotBuilder addMaterialSlot(IRecipeLayoutBuilder builder, int slotIndex,
            List<ItemStack> stacks, String slotName) {
        // Turns the index into grid coordinates. Index 7 is column 2, row 1, which gives x = 1 + 2
        // * 18 = 37 and y = 27 + 18 = 45.
        int x = 1 + (slotIndex % MATERIAL_COLUMNS) * 18;
        int y = 27 + (slotIndex / MATERIAL_COLUMNS) * 18;
        return builder.addInputSlot(x, y)
                .setStandardSlotBackground()
                .setSlotName(slotName)
                .addItemStacks(stacks);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder extras, ForgingJeiRecipe displayRecipe,
            IFocusGroup focuses) {
        ForgingSystem.ForgingRecipe recipe = displayRecipe.forgingRecipe();
        extras.addAnimatedRecipeFlame(200).setPosition(100, 31);
        extras.addRecipeArrow().setPosition(119, 31);

        extras.addText(Component.translatable(
                        "jei.immortal_cultivation_mod.forging.jade_slip")
                        .withStyle(ChatFormatting.DARK_GRAY), 90, 10)
                .setPosition(22, 4);
        // The three text lines sit 12 pixels apart at HEIGHT - 36, HEIGHT - 24 and HEIGHT - 12.
        // Each one is WIDTH - 2 wide.
        extras.addText(Component.translatable(
                        "jei.immortal_cultivation_mod.forging.temperature", recipe.averageTemp())
                        .withStyle(ChatFormatting.DARK_GRAY), WIDTH - 2, 10)
                .setPosition(1, HEIGHT - 36);
        // A blank required fire type means any fire is accepted. Otherwise, the fire name is read
        // from the tooltip key with that type appended.
        Component fire = recipe.requiredFireType().isBlank()
                ? Component.translatable("jei.immortal_cultivation_mod.forging.any_fire")
                : Component.translatable("tooltip.immortal_cultivation_mod.forged.fire."
                + recipe.requiredFireType());
        extras.addText(Component.translatable(
                        "jei.immortal_cultivation_mod.forging.fire", fire)
                        .withStyle(ChatFormatting.DARK_GRAY), WIDTH - 2, 10)
                .setPosition(1, HEIGHT - 24);
        // The last line names which of the two processes the recipe uses, chosen by directOutput.
        String processKey = recipe.directOutput() ? "direct_output" : "water_tempering";
        extras.addText(Component.translatable(
                        "jei.immortal_cultivation_mod.forging." + processKey)
                        .withStyle(ChatFormatting.DARK_GRAY), WIDTH - 2, 10)
                .setPosition(1, HEIGHT - 12);
    }

    @Override
    public ResourceLocation getRegistryName(ForgingJeiRecipe recipe) {
        return recipe.id();
    }
}
