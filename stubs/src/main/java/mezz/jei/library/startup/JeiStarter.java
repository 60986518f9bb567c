// Stand-in for the host (JEI): its loading part, which calls each @JeiPlugin and keeps what the plugins register.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IScrollBoxWidget;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;

public final class JeiStarter implements IRecipeCategoryRegistration, IRecipeRegistration, ISubtypeRegistration,
        IExtraIngredientRegistration, IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {
    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    public final List<ItemStack> extraIngredients = new ArrayList<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Finds the loaded mod's @JeiPlugin classes and runs their registration in JEI's order. */
    public static JeiStarter start() throws ReflectiveOperationException {
        JeiStarter jei = new JeiStarter();
        for (Class<?> type : ModLoader.annotatedWith(JeiPlugin.class)) {
            jei.plugins.add((IModPlugin) type.getConstructor().newInstance());
        }
        // Only these five plugin hooks run, and an exception from any plugin ends start(); JEI
        // also calls the plugins' other hooks, such as registerGuiHandlers and onRuntimeAvailable,
        // and logs a failing plugin's error and goes on with the rest.
        jei.plugins.forEach(plugin -> plugin.registerItemSubtypes(jei));
        jei.plugins.forEach(plugin -> plugin.registerExtraIngredients(jei));
        jei.plugins.forEach(plugin -> plugin.registerCategories(jei));
        jei.plugins.forEach(plugin -> plugin.registerRecipes(jei));
        jei.plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        return jei;
    }

    /** The uid JEI gives a stack: its item id, plus the subtype data where an interpreter is registered. */
    public String uid(ItemStack stack, UidContext context) {
        ISubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.getItem());
        Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, context);
        return stack.getItem() + (data == null ? "" : ":" + data);
    }

    /** Lays out every recipe of a category, as JEI does when the recipes are shown. */
    @SuppressWarnings("unchecked")
    public <T> List<Layout> layouts(RecipeType<T> type) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        List<Layout> out = new ArrayList<>();
        for (Object recipe : recipes.getOrDefault(type, List.of())) {
            Layout layout = new Layout();
            category.setRecipe(layout, (T) recipe, IFocusGroup.EMPTY);
            category.createRecipeExtras(layout, (T) recipe, IFocusGroup.EMPTY);
            out.add(layout);
        }
        return out;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemDrawable(stack);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        subtypes.put(item, interpreter);
    }

    @Override
    public void addExtraItemStacks(Collection<ItemStack> stacks) {
        extraIngredients.addAll(stacks);
    }

    @Override
    public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... added) {
        catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>())
                .addAll(Arrays.stream(added).map(ItemStack::new).toList());
    }

    /**
     * This drawable adds no size or drawing of its own in the stub; the one JEI returns from
     * createDrawableItemStack renders the stack.
     */
    public record ItemDrawable(ItemStack stack) implements IDrawable {
    }

    /** A recipe view as a category built it: its slots, hidden ingredients and widgets. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
        public final List<Slot> slots = new ArrayList<>();
        public final List<Widget> widgets = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y, true);
            slots.add(slot);
            return slot;
        }

        @Override
        public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
            Slot slot = new Slot(role, 0, 0, false);
            slots.add(slot);
            return slot;
        }

        public Slot slot(String name) {
            return slots.stream().filter(slot -> name.equals(slot.name)).findFirst().orElseThrow();
        }

        @Override
        public IPlaceable<?> addAnimatedRecipeFlame(int cookTime) {
            return widget("flame", List.of(), 14, 14);
        }

        @Override
        public IPlaceable<?> addRecipeArrow() {
            return widget("arrow", List.of(), 24, 17);
        }

        @Override
        public ITextWidget addText(FormattedText text, int maxWidth, int maxHeight) {
            return widget("text", List.of(text), maxWidth, maxHeight);
        }

        @Override
        public IScrollBoxWidget addScrollBoxWidget(int width, int height, int x, int y) {
            return widget("scroll_box", List.of(), width, height).setPosition(x, y);
        }

        private Widget widget(String kind, List<FormattedText> texts, int width, int height) {
            Widget widget = new Widget(kind, width, height);
            widget.texts.addAll(texts);
            widgets.add(widget);
            return widget;
        }
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final boolean visible;
        public final List<ItemStack> stacks = new ArrayList<>();
        public String name;
        public String background;
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y, boolean visible) {
            this.role = role;
            this.x = x;
            this.y = y;
            this.visible = visible;
        }

        /** The tooltip lines the callbacks add when the slot is hovered. */
        public List<FormattedText> tooltip() {
            List<FormattedText> lines = new ArrayList<>();
            tooltips.forEach(callback -> callback.onRichTooltip(this, lines::add));
            return lines;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setSlotName(String slotName) {
            name = slotName;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }
    }

    public static final class Widget implements ITextWidget, IScrollBoxWidget {
        public final String kind;
        public final int width;
        public final int height;
        public final List<FormattedText> texts = new ArrayList<>();
        public int x;
        public int y;
        public HorizontalAlignment alignment = HorizontalAlignment.LEFT;

        Widget(String kind, int width, int height) {
            this.kind = kind;
            this.width = width;
            this.height = height;
        }

        @Override
        public Widget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public ITextWidget setTextAlignment(HorizontalAlignment textAlignment) {
            alignment = textAlignment;
            return this;
        }

        @Override
        public IScrollBoxWidget setContents(List<FormattedText> contents) {
            texts.clear();
            texts.addAll(contents);
            return this;
        }
    }
}
