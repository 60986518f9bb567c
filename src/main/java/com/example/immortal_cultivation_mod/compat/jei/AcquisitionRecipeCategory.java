/*
 * Builds one JEI page layout for acquisition entries, which show where an item comes from and what
 * it yields. The plugin creates one instance for each Kind, with its own RecipeType and icon.
 * setRecipe places a source slot, an optional flame vessel slot and a result slot, and adds hidden
 * ingredients that make the entry reachable from lookups. createRecipeExtras adds a centred source
 * name, an arrow and a scrolling detail box. Both methods read only the recipe and the kind fixed
 * at construction.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import com.example.immortal_cultivation_mod.item.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.resources.ResourceLocation;

public final class AcquisitionRecipeCategory implements IRecipeCategory<AcquisitionRecipe> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 164;
    private final RecipeType<AcquisitionRecipe> type;
    /**
     * The kind picks the title key, the first line of the detail box, and whether a visible vessel
     * slot is drawn.
     */
    private final AcquisitionRecipe.Kind kind;
    private final IDrawable icon;

    public AcquisitionRecipeCategory(IGuiHelper helper, RecipeType<AcquisitionRecipe> type,
            AcquisitionRecipe.Kind kind, net.minecraft.world.item.ItemStack icon) {
        this.type = type;
        this.kind = kind;
        this.icon = helper.createDrawableItemStack(icon);
    }

    @Override public RecipeType<AcquisitionRecipe> getRecipeType() { return type; }
    /**
     * The key comes from the lowercased enum name, so FLAME gives "category.flame". Locale.ROOT
     * keeps the lowercasing the same in every user locale.
     */
    @Override public net.minecraft.network.chat.Component getTitle() {
        return AcquisitionCatalog.text("category." + kind.name().toLowerCase(java.util.Locale.ROOT));
    }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }

    @Override
    public ResourceLocation getRegistryName(AcquisitionRecipe recipe) { return recipe.id(); }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AcquisitionRecipe recipe,
            IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CATALYST, 10, 24)
                .setStandardSlotBackground()
                .addItemStack(recipe.sourceIcon())
                .addRichTooltipCallback((slot, tooltip) -> tooltip.add(recipe.sourceName()));
        // Only flame capture shows the vessel as a real input. For the other kinds, the source
        // icon becomes a hidden input, so a usage lookup on that item still finds the entry.
        if (kind == AcquisitionRecipe.Kind.FLAME) {
            builder.addInputSlot(48, 24)
                    .setStandardSlotBackground()
                    .addItemLike(ModItems.FLAME_VESSEL.get());
        } else {
            builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                    .addItemStack(recipe.sourceIcon());
        }
        builder.addOutputSlot(147, 24)
                .setOutputSlotBackground()
                .addItemStack(recipe.result())
                .addRichTooltipCallback((slot, tooltip) -> recipe.details().forEach(tooltip::add));
        // The result and related items are hidden inputs, and the related items are also hidden
        // outputs, so both recipe and usage lookups on any of them open this entry.
        builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                .addItemStack(recipe.result())
                .addItemStacks(recipe.relatedItems());
        builder.addInvisibleIngredients(RecipeIngredientRole.OUTPUT)
                .addItemStacks(recipe.relatedItems());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder extras, AcquisitionRecipe recipe,
            IFocusGroup focuses) {
        extras.addText(recipe.sourceName(), WIDTH, 18)
                .setPosition(0, 0)
                .setTextAlignment(HorizontalAlignment.CENTER);
        extras.addRecipeArrow().setPosition(104, 24);
        java.util.List<net.minecraft.network.chat.FormattedText> details = new java.util.ArrayList<>();
        details.add(AcquisitionCatalog.text("action." + kind.name().toLowerCase(java.util.Locale.ROOT)));
        details.addAll(recipe.details());
        // The box starts at y 54 and is 164 - 54 = 110 pixels tall. Its first line is the
        // kind-specific action text, followed by the recipe's own details.
        extras.addScrollBoxWidget(WIDTH, HEIGHT - 54, 0, 54).setContents(details);
    }
}
