/*
 * Starts JEI through JeiStarter against the loaded mod and checks what ForgingJeiPlugin registers:
 * its five categories in order, catalysts, flame vessel subtype ids, extra ingredients and the
 * wool strip crafting views. It also reads the laid-out views. For forging these are slot
 * positions, roles, counts and text widgets. For the acquisition categories they are the hidden
 * source slot, the vessel slot and the scroll box. The mod, a server and JEI are started once and
 * shared by every case, and the server supplies the overworld the crafting views match against.
 */
package com.example.immortal_cultivation_mod.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.item.ForgingYujianItem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.WoolStripDyeingRecipe;
import com.example.immortal_cultivation_mod.item.WoolStrippingRecipe;
import java.util.List;
import java.util.UUID;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.startup.JeiStarter;
import mezz.jei.library.startup.JeiStarter.Layout;
import mezz.jei.library.startup.JeiStarter.Slot;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plugin as JEI loads it from the loaded mod, and the views its categories lay out. */
class ForgingJeiPluginTest {
    /**
     * Holds what the plugin registered, keyed by recipe type: recipes, categories, catalysts and
     * extra ingredients, along with the laid-out views of each category.
     */
    private static JeiStarter jei;
    private static MinecraftServer server;

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        // JEI starts after the mod has loaded, so the plugin finds the mod's items and blocks
        // registered.
        jei = JeiStarter.start();
    }

    /**
     * Every recipe of the category is cast to AcquisitionRecipe; anything else in it would throw.
     */
    private static List<AcquisitionRecipe> pages(mezz.jei.api.recipe.RecipeType<AcquisitionRecipe> type) {
        return jei.recipes.get(type).stream().map(AcquisitionRecipe.class::cast).toList();
    }

    /**
     * Reduces a slot to its x, y, role and the count of its first stack.
     */
    private static List<Object> at(Slot slot) {
        return List.of(slot.x, slot.y, slot.role, slot.stacks.getFirst().getCount());
    }

    @Test
    void registersCategoriesCatalystsSubtypesAndExtras() {
        // The keys are compared as a list, so the categories map must keep this order.
        assertEquals(List.of(ForgingJeiPlugin.FORGING, ForgingJeiPlugin.MOB_DROPS, ForgingJeiPlugin.BLOCK_DROPS,
                ForgingJeiPlugin.CHEST_LOOT, ForgingJeiPlugin.FLAME_CAPTURE), List.copyOf(jei.categories.keySet()));
        // The three dings are the forging catalysts, in this order.
        assertEquals(List.of(ModBlocks.CU_TIE_XIAODING.get().asItem(), ModBlocks.QINGTONG_YINHUO_DING.get().asItem(),
                ModBlocks.CHI_JIN_SANYANG_DING.get().asItem()), jei.catalysts.get(ForgingJeiPlugin.FORGING).stream().map(ItemStack::getItem).toList());
        assertTrue(jei.catalysts.get(ForgingJeiPlugin.FLAME_CAPTURE).getFirst().is(ModItems.FLAME_VESSEL.get()));
        ItemStack empty = new ItemStack(ModItems.FLAME_VESSEL.get());
        // The copy is filled, leaving the original vessel empty for the next check.
        ItemStack thunder = empty.copy();
        FlameVesselItem.fill(thunder, FlameKind.THUNDER, UUID.randomUUID());
        // An empty vessel's id ends in :empty.
        assertEquals("immortal_cultivation_mod:flame_vessel:empty", jei.uid(empty, UidContext.Ingredient));
        // Two captures of one flame are one ingredient whatever their ids.
        FlameVesselItem.fill(empty, FlameKind.THUNDER, UUID.randomUUID());
        // Both vessels are filled with thunder under different random ids, yet they give the same
        // id in the ingredient and recipe contexts.
        assertEquals(List.of("immortal_cultivation_mod:flame_vessel:thunder", "immortal_cultivation_mod:flame_vessel:thunder"),
                List.of(jei.uid(thunder, UidContext.Ingredient), jei.uid(empty, UidContext.Recipe)));
        // One filled vessel per special flame joins the ingredient list.
        assertEquals(8, jei.extraIngredients.stream().map(stack -> jei.uid(stack, UidContext.Ingredient)).distinct().count());
    }

    @Test
    void forgingViewsLayOutSlipMaterialsSpiritStonesAndTexts() {
        // There is one forging view per ForgingYujianItem in the item registry.
        List<Layout> views = jei.layouts(ForgingJeiPlugin.FORGING);
        assertEquals(BuiltInRegistries.ITEM.stream().filter(item -> item instanceof ForgingYujianItem).count(), views.size());
        // The view is picked by its jade slip, the qingfeng sword slip.
        Layout sword = views.stream().filter(view -> view.slot("jade_slip").stacks.getFirst().is(ModItems.QINGFENG_SWORD_YUJIAN.get())).findFirst().orElseThrow();
        assertEquals(List.of(1, 1, RecipeIngredientRole.INPUT, 1), at(sword.slot("jade_slip")));
        // By item id: the two sword embryos do not stack, so take a slot each; 70 iron ingots fill 64 and 6.
        assertEquals(List.of(37, 27, RecipeIngredientRole.INPUT, 64), at(sword.slot("material_2")));
        assertEquals(List.of(55, 27, RecipeIngredientRole.INPUT, 6), at(sword.slot("material_3")));
        // 100 spirit stones continue the grid; each slot cycles the three grades.
        Slot stones = sword.slot("spirit_stone_4");
        // The 100 stones fill slot 4 with 64 and leave 36 for slot 5.
        assertEquals(List.of(73, 27, RecipeIngredientRole.INPUT, 64), at(stones));
        // The third stack of the cycle is the high-grade stone, from the magicritual ModItems
        // rather than the item package's ModItems.
        assertTrue(stones.stacks.get(2).is(com.example.immortal_cultivation_mod.magicritual.item.ModItems.HIGH_SPIRIT_STONE.get()));
        assertEquals(List.of(1, 45, RecipeIngredientRole.INPUT, 36), at(sword.slot("spirit_stone_5")));
        assertEquals("Any grade of spirit stone", sword.slot("spirit_stone_5").tooltip().getFirst().getString());
        // The result is a single output at the right edge.
        assertEquals(List.of(151, 31, RecipeIngredientRole.OUTPUT, 1), at(sword.slot("result")));
        List<JeiStarter.Widget> lines = sword.widgets.stream().filter(widget -> widget.kind.equals("text")).toList();
        // The text lines sit at y 4 and then at 140, 152 and 164, twelve pixels apart below the
        // grid.
        assertEquals(List.of("Jade slip@4", "Average temperature: 1200°@140", "Fire: any fire@152", "Must be tempered in water@164"),
                lines.stream().map(widget -> widget.texts.getFirst().getString() + "@" + widget.y).toList());

        Layout pill = views.stream().filter(view -> view.slot("jade_slip").stacks.getFirst().is(ModItems.QINGLING_PILL_YUJIAN.get())).findFirst().orElseThrow();
        // The pill view yields the pill itself, and its last line says it leaves the ding
        // finished, in place of the sword's tempering line.
        assertTrue(pill.slot("result").stacks.getFirst().is(ModItems.QINGLING_PILL.get()));
        assertEquals("Comes out of the ding finished", pill.widgets.getLast().texts.getFirst().getString());
    }

    @Test
    void acquisitionCategoriesHoldTheirKindsPages() {
        // The block drop category holds the spirit stone, which here is the magicritual item.
        assertTrue(pages(ForgingJeiPlugin.BLOCK_DROPS).stream().anyMatch(page -> page.result().is(
                com.example.immortal_cultivation_mod.magicritual.item.ModItems.SPIRIT_STONE.get())));
        assertTrue(pages(ForgingJeiPlugin.CHEST_LOOT).stream().anyMatch(page -> page.result().is(ModItems.ENLIGHTENMENT_PILL.get())));
        // The ancient city page comes from the add_table modifier, filed under the vanilla chest.
        assertTrue(pages(ForgingJeiPlugin.CHEST_LOOT).stream().anyMatch(page -> page.id().getPath()
                .startsWith("acquisition/minecraft/chests/ancient_city/immortal_cultivation_mod/chests/ancient_city_bonus/")));
        // There are eight flame capture pages, as many as the distinct extra vessel ids counted
        // above.
        assertEquals(8, pages(ForgingJeiPlugin.FLAME_CAPTURE).size());
        // A drop from a bonus table keeps the blood ape's own table in its id, ahead of the bonus
        // table's namespace and path.
        assertTrue(pages(ForgingJeiPlugin.MOB_DROPS).stream().anyMatch(page -> page.result().is(ModItems.HIGH_SWORD_GRINDSTONE.get())
                && page.id().getPath().contains("/entities/blood_ape_demon_general/immortal_cultivation_mod/entities/blood_ape_demon_general_bonus/")));
        // The blood ape (base realm 4) gets a page per realm variant for each drop, and no unsplit page.
        assertEquals(List.of("realm_3", "realm_4", "realm_5"), pages(ForgingJeiPlugin.MOB_DROPS).stream().map(page -> page.id().getPath())
                .filter(id -> id.contains("/entities/blood_ape_demon_general/p0_e0")).map(id -> id.substring(id.lastIndexOf('/') + 1)).toList());

        // In a flame capture view, the second slot is the vessel input at (48, 24).
        Slot vessel = jei.layouts(ForgingJeiPlugin.FLAME_CAPTURE).getFirst().slots.get(1);
        assertEquals(List.of(48, 24, RecipeIngredientRole.INPUT, 1), at(vessel));
        // Slot 1 of a chest page holds the chest as an invisible input.
        Layout chest = jei.layouts(ForgingJeiPlugin.CHEST_LOOT).getFirst();
        // Other kinds keep the source as a hidden input instead of a vessel slot.
        assertTrue(!chest.slots.get(1).visible && chest.slots.get(1).stacks.getFirst().is(Items.CHEST));
        JeiStarter.Widget box = chest.widgets.getLast();
        // The last widget is a scroll box at y 54, 110 high, whose text opens with "Open the
        // chest".
        assertEquals(List.of("scroll_box", 54, 110, "Open the chest"), List.of(box.kind, box.y, box.height, box.texts.getFirst().getString()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void woolStripViewsMatchTheRealRecipes() {
        // Thirty-two crafting views are registered, two per dye colour, as the loop below looks
        // up.
        List<Object> views = jei.recipes.get(RecipeTypes.CRAFTING);
        assertEquals(32, views.size());
        var misc = net.minecraft.world.item.crafting.CraftingBookCategory.MISC;
        // The real special recipes, built with the MISC book category, are the reference for each
        // view.
        List<CraftingRecipe> real = List.of(new WoolStrippingRecipe(misc), new WoolStripDyeingRecipe(misc));
        for (DyeColor color : DyeColor.values()) {
            // Each colour gets two 2×1 grids: shears beside wool of that colour, and a black wool
            // strip beside that colour's dye.
            List<CraftingInput> inputs = List.of(CraftingInput.of(2, 1, List.of(new ItemStack(Items.SHEARS), new ItemStack(WoolStrippingRecipe.wool(color)))),
                    CraftingInput.of(2, 1, List.of(new ItemStack(ModItems.woolStrip(DyeColor.BLACK)), new ItemStack(DyeItem.byColor(color)))));
            for (int i = 0; i < 2; i++) {
                // Index 0 checks the stripping view and index 1 the dyeing view, each named by
                // colour.
                String id = (i == 0 ? "jei/wool_stripping/" : "jei/wool_strip_dyeing/") + color.getName();
                CraftingRecipe view = views.stream().map(holder -> (RecipeHolder<CraftingRecipe>) holder)
                        .filter(holder -> holder.id().getPath().equals(id)).findFirst().orElseThrow().value();
                // A view must accept the same grid as the real recipe and show the result the real
                // recipe assembles from it.
                assertTrue(view.matches(inputs.get(i), server.overworld())
                        && ItemStack.matches(real.get(i).assemble(inputs.get(i), null), view.getResultItem(null)), id);
                // The cutting view hands back the shears one use more worn, as the real recipe does.
                assertEquals(1 - i, view.getRemainingItems(inputs.get(i)).getFirst().getDamageValue());
            }
        }
    }
}
