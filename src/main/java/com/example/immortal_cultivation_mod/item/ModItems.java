/*
 * Queues the mod's items on one DeferredRegister: plain items in fields, and items built from
 * flame kinds, dyes, spells, blocks and beast species in static blocks, with helper factories for
 * jade slips and realm meat. Static fields and static blocks run in the order they are written, so
 * each loop sees only what is declared above it, and lookups such as woolStrip need both the
 * filling block and registration to have run. Several ids meet other classes only by string: jade
 * slip recipe ids go to ForgingSystem.recipe, and egg names come from entity ids.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.flame.FlameSeedItem;
import com.example.immortal_cultivation_mod.flame.FlameVesselItem;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("immortal_cultivation_mod");
    public static final DeferredItem<OuterSystemItem> SYSTEM = ITEMS.registerItem("system", OuterSystemItem::new,
            new Item.Properties().stacksTo(1));

    public static final DeferredItem<FlameVesselItem> FLAME_VESSEL = ITEMS.registerItem("flame_vessel", FlameVesselItem::new,
            new Item.Properties().stacksTo(16));
    /**
     * Stacks to 1, so ForgingSystem.canStackInForgingRecipe gives false and each of the two
     * embryos the Qingfeng recipe asks for takes its own ding slot.
     */
    public static final DeferredItem<Item> SWORD_EMBRYO = ITEMS.registerSimpleItem("sword_embryo", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> QINGFENG_SWORD = ITEMS.registerSimpleItem("qingfeng_sword", new Item.Properties().durability(500));
    public static final DeferredItem<Item> XUANTIE_SWORD = ITEMS.registerSimpleItem("xuantie_sword", new Item.Properties().durability(1200));
    public static final DeferredItem<Item> LINGZHI = ITEMS.registerSimpleItem("lingzhi");
    public static final DeferredItem<Item> NUOMI = ITEMS.registerSimpleItem("nuomi");
    public static final DeferredItem<Item> QINGLING_PILL = ITEMS.registerSimpleItem("qingling_pill");
    public static final DeferredItem<Item> ENLIGHTENMENT_PILL = ITEMS.registerSimpleItem("enlightenment_pill");
    public static final DeferredItem<Item> HIGH_SWORD_GRINDSTONE = ITEMS.registerSimpleItem("high_sword_grindstone");
    /**
     * The second argument is the id ForgingSystem.recipe looks up; unless it matches a case there
     * or passes AlchemyForgeRecipes.isPill, that lookup returns null.
     */
    public static final DeferredItem<ForgingYujianItem> QINGFENG_SWORD_YUJIAN = yujian("qingfeng_sword_yujian", "qingfeng_sword");
    public static final DeferredItem<ForgingYujianItem> XUANTIE_SWORD_YUJIAN = yujian("xuantie_sword_yujian", "xuantie_sword");
    public static final DeferredItem<ForgingYujianItem> QINGLING_PILL_YUJIAN = yujian("qingling_pill_yujian", "alchemy_qingling");
    public static final DeferredItem<ForgingYujianItem> CHI_JIN_SANYANG_DING_YUJIAN = yujian("chi_jin_sanyang_ding_yujian", "chi_jin_sanyang_ding");
    /**
     * Filled by the static block below, which must stay under this declaration; static
     * initialisers run in textual order, so the map would still be null if that block came first.
     */
    private static final Map<DyeColor, DeferredItem<WoolStripItem>> WOOL_STRIPS = new EnumMap<>(DyeColor.class);

    static {
        // One strip per dye, named from the dye's name, e.g. red gives red_wool_strip.
        for (DyeColor color : DyeColor.values()) {
            WOOL_STRIPS.put(color, ITEMS.registerItem(color.getName() + "_wool_strip", WoolStripItem::new));
        }
        // One seed per special flame; common (mortal) fire has none.
        for (FlameKind kind : FlameKind.values()) {
            // Seeds are not kept in fields; each is registered as the kind's id plus _flame_seed,
            // e.g. solar_flame_seed.
            if (kind != FlameKind.MORTAL) {
                ITEMS.registerItem(kind.id() + "_flame_seed", properties -> new FlameSeedItem(kind, properties));
            }
        }
    }

    /**
     * Builds a single-stack jade slip, with the recipe id captured by the factory lambda.
     */
    private static DeferredItem<ForgingYujianItem> yujian(String name, String recipeId) {
        return ITEMS.registerItem(name, properties -> new ForgingYujianItem(recipeId, properties), new Item.Properties().stacksTo(1));
    }

    /**
     * Every dye colour has an entry, so the map lookup is never null, but the returned item exists
     * only once registration has run.
     */
    public static Item woolStrip(DyeColor color) {
        return WOOL_STRIPS.get(color).get();
    }

    /**
     * False gives the short-range talisman; the flag goes to the message screen the item opens.
     */
    public static final DeferredItem<MessageTalismanItem> CHUANYIN_TALISMAN = ITEMS.register("chuanyin_talisman",
            () -> new MessageTalismanItem(false, new Item.Properties().stacksTo(16)));
    public static final DeferredItem<MessageTalismanItem> QIANLI_CHUANXUN_TALISMAN = ITEMS.register("qianli_chuanxun_talisman",
            () -> new MessageTalismanItem(true, new Item.Properties().stacksTo(16)));

    /** A scroll that teaches one spell; one is registered per spell, named like fireball_scroll. */
    public static class SpellScrollItem extends Item {
        private final String spellId;

        public SpellScrollItem(String spellId, Properties properties) {
            super(properties);
            this.spellId = spellId;
        }

        public String spellId() {
            return spellId;
        }
    }

    static {
        // Scroll names follow ModSpells.ids(), so a new spell id gets its scroll with no change
        // here.
        for (String spellId : ModSpells.ids()) {
            ITEMS.registerItem(spellId + "_scroll", properties -> new SpellScrollItem(spellId, properties), new Item.Properties().stacksTo(1));
        }
        // Each realm spell scroll block gets a block item whose id reuses the block's path, so the
        // item and the block share one name.
        ModBlocks.REALM_SPELL_SCROLLS.values().forEach(block -> ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties())));
        // CHI_JIN_SANYANG_DING's item is what ForgingSystem.resultItem returns for its recipe;
        // without it that result would resolve to air.
        for (DeferredBlock<Block> block : List.of(ModBlocks.RESTRICTION_TABLE, ModBlocks.CU_TIE_XIAODING,
                ModBlocks.QINGTONG_YINHUO_DING, ModBlocks.CHI_JIN_SANYANG_DING)) {
            ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    // Realm beast drops: meat and yaodan per realm from Qi Refining to Tribulation, fox fur, ape fist bone,
    // one material per other beast, and one spawn egg per species.
    public static final DeferredItem<Item> LIANQI_BEAST_MEAT = meat("lianqi", 1);
    public static final DeferredItem<Item> ZHUJI_BEAST_MEAT = meat("zhuji", 2);
    public static final DeferredItem<Item> JINDAN_BEAST_MEAT = meat("jindan", 3);
    public static final DeferredItem<Item> YUANYING_BEAST_MEAT = meat("yuanying", 4);
    public static final DeferredItem<Item> HUASHEN_BEAST_MEAT = meat("huashen", 5);
    public static final DeferredItem<Item> LIANXU_BEAST_MEAT = meat("lianxu", 6);
    public static final DeferredItem<Item> HETI_BEAST_MEAT = meat("heti", 7);
    public static final DeferredItem<Item> DACHENG_BEAST_MEAT = meat("dacheng", 8);
    /**
     * Tier 9 gives 2 + 2·9 = 20 and 0.3·9 = 2.7.
     */
    public static final DeferredItem<Item> DUJIE_BEAST_MEAT = meat("dujie", 9);
    public static final DeferredItem<Item> LIANQI_YAODAN = ITEMS.registerSimpleItem("lianqi_yaodan");
    public static final DeferredItem<Item> ZHUJI_YAODAN = ITEMS.registerSimpleItem("zhuji_yaodan");
    /**
     * Six of these are needed by the chi_jin_sanyang_ding forging recipe.
     */
    public static final DeferredItem<Item> JINDAN_YAODAN = ITEMS.registerSimpleItem("jindan_yaodan");
    public static final DeferredItem<Item> YUANYING_YAODAN = ITEMS.registerSimpleItem("yuanying_yaodan");
    public static final DeferredItem<Item> HUASHEN_YAODAN = ITEMS.registerSimpleItem("huashen_yaodan");
    public static final DeferredItem<Item> LIANXU_YAODAN = ITEMS.registerSimpleItem("lianxu_yaodan");
    public static final DeferredItem<Item> HETI_YAODAN = ITEMS.registerSimpleItem("heti_yaodan");
    public static final DeferredItem<Item> DACHENG_YAODAN = ITEMS.registerSimpleItem("dacheng_yaodan");
    public static final DeferredItem<Item> DUJIE_YAODAN = ITEMS.registerSimpleItem("dujie_yaodan");
    public static final DeferredItem<PhantomVeilFurItem> PHANTOM_VEIL_FUR = ITEMS.registerItem("phantom_veil_fur", PhantomVeilFurItem::new);
    public static final DeferredItem<Item> YAOYUAN_FIST_BONE = ITEMS.registerSimpleItem("yaoyuan_fist_bone");
    public static final DeferredItem<BeastSpawnEggItem> PHANTOM_VEIL_FOX_SPAWN_EGG = ITEMS.registerItem("phantom_veil_fox_spawn_egg",
            properties -> new BeastSpawnEggItem(ModEntities.PHANTOM_VEIL_FOX, properties));

    static {
        // Aliases the two ids below to the fox egg's id, so anything saved under them loads as the
        // single egg, whose realm lives in its entity data.
        for (String legacy : List.of("zhuji_phantom_veil_fox_spawn_egg", "jindan_phantom_veil_fox_spawn_egg")) {
            ITEMS.addAlias(PHANTOM_VEIL_FOX_SPAWN_EGG.getId().withPath(legacy), PHANTOM_VEIL_FOX_SPAWN_EGG.getId());
        }
        // Materials get no fields; each item id is the string itself.
        for (String material : List.of("crimson_dragon_scale", "flame_lizard_scale", "azure_spirit_silk", "kongming_beetle_shell",
                "thunderhorn", "frostspine", "spirit_rat_fang", "iron_scorpion_stinger", "cliff_deer_antler",
                "ink_tortoise_shell", "fire_owl_feather")) {
            ITEMS.registerItem(material, BeastMaterialItem::new);
        }
        for (var holder : List.of(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON,
                ModEntities.BLOOD_APE_DEMON_GENERAL,
                ModEntities.CRIMSON_SCALE_FLAME_LIZARD,
                ModEntities.AZURE_SPIRIT_SILKWORM,
                ModEntities.KONGMING_BEETLE,
                ModEntities.THUNDERHORN_ROCK_BADGER,
                ModEntities.FROSTSPINE_CAVE_BEAR,
                ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT,
                ModEntities.RED_BACKED_IRON_SCALE_SCORPION,
                ModEntities.WIND_FEATHER_CLIFF_DEER,
                ModEntities.INK_ARMORED_STONE_DEVOURING_TORTOISE,
                ModEntities.EMBER_FEATHER_FIRE_OWL)) {
            // Each egg is named after its entity type's path plus _spawn_egg; the loop variable is
            // effectively final, so each lambda keeps its own holder.
            ITEMS.registerItem(holder.getId().getPath() + "_spawn_egg", properties -> new BeastSpawnEggItem(holder, properties));
        }
    }

    private static DeferredItem<Item> meat(String realm, int tier) {
        // Both food values grow linearly with tier: the first by 2 per tier from a base of 2, the
        // second by 0.3 per tier from zero.
        return ITEMS.registerSimpleItem(realm + "_beast_meat", new Item.Properties().food(new FoodProperties(2 + 2 * tier, 0.3F * tier)));
    }

    private ModItems() {
    }
}
