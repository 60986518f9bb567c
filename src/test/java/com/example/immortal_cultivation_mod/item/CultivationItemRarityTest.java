/*
 * Tests how CultivationItemRarity gives items a tier and a gift value and shows them as the second
 * tooltip line, "<Tier> · Gift value N". enchanted() adds Sharpness 2 and forged() sets the
 * FORGED_WEAPON flag in custom data, so the same item can be checked plain, enchanted or forged.
 * The tests cover vanilla items, the mod's own items, and how listed values interact with
 * enchanting and forging.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CultivationItemRarityTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    private static ItemStack enchanted(ItemStack stack) {
        // Replaces any existing enchantments with Sharpness at level 2.
        stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(ResourceLocation.withDefaultNamespace("sharpness"), 2)));
        return stack;
    }

    private static ItemStack forged(ItemStack stack) {
        // Replaces the whole custom data with a tag holding only the forged flag.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(ForgingSystem.FORGED_WEAPON, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void hostTooltipShowsTierAndGiftValue() {
        List<Component> lines = new ItemStack(Items.IRON_SWORD).getTooltipLines();
        // The tooltip holds the name line plus the one rarity line.
        assertEquals(2, lines.size());
        // Common vanilla value 2, plus 250 durability / 100.
        assertEquals("Common · Gift value 4", lines.get(1).getString());
        // The rarity line is dark grey, while the tier name inside it, its first argument, is
        // grey.
        assertEquals(ChatFormatting.DARK_GRAY.getColor(), lines.get(1).getStyle().color());
        MutableComponent tier = (MutableComponent) ((MutableComponent) lines.get(1)).getArgs()[0];
        assertEquals(ChatFormatting.GRAY.getColor(), tier.getStyle().color());

        // Enchanting lifts the vanilla rarity to RARE: 22 + 2, then half again.
        assertEquals("Rare · Gift value 36", enchanted(new ItemStack(Items.IRON_SWORD)).getTooltipLines().get(1).getString());
    }

    private static ItemStack mod(String path) {
        // Looks items up by path in the mod's namespace in the item registry.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", path)));
    }

    @Test
    void modItemsTakeTheirTierFromTheTableAndForgedOnesAreRare() {
        String[] paths = {"nuomi", "enlightenment_pill", "medium_spirit_stone", "high_spirit_stone"};
        int[] values = {2, 10, 100, 1000};
        for (int i = 0; i < paths.length; i++) {
            // The four items must map to the Tier constants in declaration order, with gift values
            // 2, 10, 100 and 1000.
            assertEquals(CultivationItemRarity.Tier.values()[i], CultivationItemRarity.of(mod(paths[i])), paths[i]);
            assertEquals(values[i], CultivationItemRarity.giftValue(mod(paths[i])));
        }
        assertEquals(CultivationItemRarity.Tier.COMMON, CultivationItemRarity.of(mod("sword_embryo")));
        // Forging lifts the sword embryo from COMMON to RARE.
        assertEquals(CultivationItemRarity.Tier.RARE, CultivationItemRarity.of(forged(mod("sword_embryo"))));
        ItemStack pill = forged(mod("enlightenment_pill"));
        // Forging the pill changes its tier to Rare and its value from 10 to 50.
        assertEquals("Rare · Gift value 50", pill.getTooltipLines().get(1).getString());
    }

    @Test
    void listedValuesWinAndForgingRaisesOnlyTheValueOfOtherNamespaces() {
        ItemStack flesh = enchanted(new ItemStack(Items.ROTTEN_FLESH));
        // Enchanted rotten flesh stays COMMON with value 0, unlike the enchanted iron sword, which
        // rises to Rare.
        assertEquals(CultivationItemRarity.Tier.COMMON, CultivationItemRarity.of(flesh));
        assertEquals(0, CultivationItemRarity.giftValue(flesh));
        forged(flesh);
        assertEquals(CultivationItemRarity.Tier.COMMON, CultivationItemRarity.of(flesh));
        // Once forged, the flesh keeps its COMMON tier but takes RARE's gift value.
        assertEquals(CultivationItemRarity.Tier.RARE.giftValue(), CultivationItemRarity.giftValue(flesh));
        // A forged iron sword keeps the gift value 4 of an unforged one.
        assertEquals(4, CultivationItemRarity.giftValue(forged(new ItemStack(Items.IRON_SWORD))));
        assertEquals(500, CultivationItemRarity.listedNumbers().get("immortal_cultivation_mod:jade_pendant"));
        // listedNumbers() refuses changes with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> CultivationItemRarity.listedNumbers().put("x:y", 1));
    }
}
