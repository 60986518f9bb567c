package com.example.immortal_cultivation_mod.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.item.ModItems;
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
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plugin as JEI loads it from the loaded mod, and the views its categories lay out. */
class ForgingJeiPluginTest {
    private static JeiStarter jei;
    private static Level level;

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        ModLoader.load(Dist.CLIENT);
        level = new MinecraftServer().overworld();
        jei = JeiStarter.start();
    }

    private static List<String> texts(List<FormattedText> lines) {
        return lines.stream().map(FormattedText::getString).toList();
    }

    @Test
    void registersFiveCategoriesCatalystsSubtypesAndExtras() {
        assertEquals(List.of(ForgingJeiPlugin.FORGING, ForgingJeiPlugin.MOB_DROPS, ForgingJeiPlugin.BLOCK_DROPS,
                ForgingJeiPlugin.CHEST_LOOT, ForgingJeiPlugin.FLAME_CAPTURE), List.copyOf(jei.categories.keySet()));
        assertEquals(List.of(ModBlocks.CU_TIE_XIAODING.get().asItem(), ModBlocks.QINGTONG_YINHUO_DING.get().asItem(),
                        ModBlocks.CHI_JIN_SANYANG_DING.get().asItem()),
                jei.catalysts.get(ForgingJeiPlugin.FORGING).stream().map(ItemStack::getItem).toList());
        assertTrue(jei.catalysts.get(ForgingJeiPlugin.FLAME_CAPTURE).getFirst().is(ModItems.FLAME_VESSEL.get()));

        ItemStack empty = new ItemStack(ModItems.FLAME_VESSEL.get());
        ItemStack thunder = empty.copy();
        FlameVesselItem.fill(thunder, FlameKind.THUNDER, UUID.randomUUID());
        assertEquals("immortal_cultivation_mod:flame_vessel:empty", jei.uid(empty, UidContext.Ingredient));
        assertEquals("immortal_cultivation_mod:flame_vessel:thunder", jei.uid(thunder, UidContext.Ingredient));
        // Two captures of one flame are one ingredient however their ids differ.
        FlameVesselItem.fill(empty, FlameKind.THUNDER, UUID.randomUUID());
        assertEquals(jei.uid(thunder, UidContext.Recipe), jei.uid(empty, UidContext.Recipe));
        // One filled vessel per special flame joins the ingredient list.
        assertEquals(8, jei.extraIngredients.size());
        assertEquals(8, jei.extraIngredients.stream().map(stack -> jei.uid(stack, UidContext.Ingredient)).distinct().count());
    }

    @Test
    void forgingViewsLayOutSlipMaterialsSpiritStonesAndTexts() {
        List<Layout> views = jei.layouts(ForgingJeiPlugin.FORGING);
        List<Item> slips = BuiltInRegistries.ITEM.stream().filter(item -> item instanceof com.example.immortal_cultivation_mod.item.ForgingYujianItem).toList();
        assertEquals(slips.size(), views.size());
        Layout sword = views.stream().filter(view -> view.slot("jade_slip").stacks.getFirst().is(ModItems.QINGFENG_SWORD_YUJIAN.get())).findFirst().orElseThrow();
        Slot slip = sword.slot("jade_slip");
        assertEquals(List.of(1, 1, RecipeIngredientRole.INPUT), List.of(slip.x, slip.y, slip.role));
        // Materials go by item id: the two sword embryos do not stack, so take a slot each; 70 iron ingots fill 64 and 6.
        assertTrue(sword.slot("material_0").stacks.getFirst().is(ModItems.SWORD_EMBRYO.get()) && sword.slot("material_1").stacks.getFirst().getCount() == 1);
        assertTrue(sword.slot("material_2").stacks.getFirst().is(Items.IRON_INGOT));
        assertEquals(List.of(64, 6), List.of(sword.slot("material_2").stacks.getFirst().getCount(), sword.slot("material_3").stacks.getFirst().getCount()));
        // 100 spirit stones continue the grid at slot 4 and wrap to the second row at slot 5.
        Slot stones = sword.slot("spirit_stone_4");
        assertEquals(List.of(73, 27, 3, 64), List.of(stones.x, stones.y, stones.stacks.size(), stones.stacks.get(2).getCount()));
        Slot rest = sword.slot("spirit_stone_5");
        assertEquals(List.of(1, 45, 36), List.of(rest.x, rest.y, rest.stacks.getFirst().getCount()));
        assertEquals(List.of("Any grade of spirit stone"), texts(rest.tooltip()));
        Slot result = sword.slot("result");
        assertEquals(List.of(151, 31, RecipeIngredientRole.OUTPUT), List.of(result.x, result.y, result.role));
        assertTrue(sword.slots.stream().anyMatch(slot -> !slot.visible && slot.role == RecipeIngredientRole.INPUT
                && slot.stacks.getFirst().is(ModItems.QINGFENG_SWORD.get())));
        List<JeiStarter.Widget> lines = sword.widgets.stream().filter(widget -> widget.kind.equals("text")).toList();
        assertEquals(List.of("Jade slip", "Average temperature: 1200°", "Fire: any fire", "Must be tempered in water"),
                lines.stream().map(widget -> widget.texts.getFirst().getString()).toList());
        assertEquals(List.of(4, 140, 152, 164), lines.stream().map(widget -> widget.y).toList());

        Layout pill = views.stream().filter(view -> view.slot("jade_slip").stacks.getFirst().is(ModItems.QINGLING_PILL_YUJIAN.get())).findFirst().orElseThrow();
        ItemStack brewed = pill.slot("result").stacks.getFirst();
        assertTrue(brewed.is(ModItems.QINGLING_PILL.get()));
        assertEquals("common", brewed.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                .getCompound("CultivationPill").getString("Grade"));
        assertEquals("Comes out of the ding finished", pill.widgets.getLast().texts.getFirst().getString());
    }

    @Test
    void acquisitionCategoriesHoldTheirKindsPages() {
        assertTrue(jei.recipes.get(ForgingJeiPlugin.BLOCK_DROPS).stream().map(AcquisitionRecipe.class::cast)
                .anyMatch(page -> page.result().is(com.example.immortal_cultivation_mod.magicritual.item.ModItems.SPIRIT_STONE.get())));
        assertTrue(jei.recipes.get(ForgingJeiPlugin.CHEST_LOOT).stream().map(AcquisitionRecipe.class::cast)
                .anyMatch(page -> page.result().is(ModItems.ENLIGHTENMENT_PILL.get())));
        // The ancient city page comes from the add_table modifier, filed under the vanilla chest.
        assertTrue(jei.recipes.get(ForgingJeiPlugin.CHEST_LOOT).stream().map(AcquisitionRecipe.class::cast)
                .anyMatch(page -> page.id().getPath().startsWith("acquisition/minecraft/chests/ancient_city/immortal_cultivation_mod/chests/ancient_city_bonus/")));
        for (var type : List.of(ForgingJeiPlugin.MOB_DROPS, ForgingJeiPlugin.BLOCK_DROPS, ForgingJeiPlugin.CHEST_LOOT, ForgingJeiPlugin.FLAME_CAPTURE)) {
            assertFalse(jei.recipes.get(type).isEmpty(), type.uid().toString());
        }
        // The blood ape (base realm 4) gets a page per realm variant for each drop, and no unsplit page.
        List<String> ape = jei.recipes.get(ForgingJeiPlugin.MOB_DROPS).stream().map(AcquisitionRecipe.class::cast)
                .map(page -> page.id().getPath()).filter(id -> id.contains("/entities/blood_ape_demon_general/p0_e0")).toList();
        assertEquals(List.of("realm_3", "realm_4", "realm_5"), ape.stream().map(id -> id.substring(id.lastIndexOf('/') + 1)).toList());

        Layout flame = jei.layouts(ForgingJeiPlugin.FLAME_CAPTURE).getFirst();
        Slot vessel = flame.slots.get(1);
        assertEquals(List.of(48, 24), List.of(vessel.x, vessel.y));
        assertTrue(vessel.stacks.getFirst().is(ModItems.FLAME_VESSEL.get()));
        Layout chest = jei.layouts(ForgingJeiPlugin.CHEST_LOOT).getFirst();
        // Other kinds keep the source as a hidden input instead of a vessel slot.
        assertTrue(!chest.slots.get(1).visible && chest.slots.get(1).stacks.getFirst().is(Items.CHEST));
        JeiStarter.Widget box = chest.widgets.getLast();
        assertEquals(List.of("scroll_box", 54, 110), List.of(box.kind, box.y, box.height));
        assertEquals("Open the chest", box.texts.getFirst().getString());
    }

    @Test
    void woolStripViewsMatchTheRealRecipes() {
        List<Object> views = jei.recipes.get(RecipeTypes.CRAFTING);
        assertEquals(32, views.size());
        WoolStrippingRecipe cutting = new WoolStrippingRecipe(net.minecraft.world.item.crafting.CraftingBookCategory.MISC);
        for (DyeColor color : DyeColor.values()) {
            CraftingInput input = CraftingInput.of(2, 1, List.of(new ItemStack(Items.SHEARS), new ItemStack(WoolStrippingRecipe.wool(color))));
            @SuppressWarnings("unchecked")
            CraftingRecipe view = views.stream().map(holder -> (RecipeHolder<CraftingRecipe>) holder)
                    .filter(holder -> holder.id().getPath().equals("jei/wool_stripping/" + color.getName())).findFirst().orElseThrow().value();
            assertTrue(view.matches(input, level));
            assertTrue(ItemStack.matches(cutting.assemble(input, null), view.getResultItem(null)));
            assertEquals(1, view.getRemainingItems(input).getFirst().getDamageValue());
        }
    }
}
