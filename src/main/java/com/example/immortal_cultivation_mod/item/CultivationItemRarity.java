/*
 * Assigns each item stack a display rarity tier and a numeric gift value. Both come first from a
 * fixed table of full item ids, built once when the class loads. Forged weapons are lifted to at
 * least the rare level. Mod items missing from the table get the common tier, and other unlisted
 * items are scored from their vanilla rarity, food, durability and enchantment. The tooltip method
 * joins the tier and the gift value into one grey line, so the two lookups must stay in step.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Rarity tiers and gift values for items: a fixed table by item id, falling back to vanilla rarity. */
public final class CultivationItemRarity {
    /**
     * Each tier's gift value is also the lowest table number that reaches it in tierForNumber, so
     * changing one of these numbers moves items between tiers as well as changing their worth.
     */
    public enum Tier {
        COMMON("common", 2, ChatFormatting.GRAY),
        UNCOMMON("uncommon", 10, ChatFormatting.YELLOW),
        RARE("rare", 50, ChatFormatting.AQUA),
        EPIC("epic", 500, ChatFormatting.LIGHT_PURPLE);

        private final String key;
        private final int giftValue;
        private final ChatFormatting color;

        Tier(String key, int giftValue, ChatFormatting color) {
            this.key = key;
            this.giftValue = giftValue;
            this.color = color;
        }

        public String key() {
            return key;
        }

        public int giftValue() {
            return giftValue;
        }

        public ChatFormatting color() {
            return color;
        }
    }

    /**
     * Filled once during class initialisation and never changed afterwards; keys are full ids such
     * as "immortal_cultivation_mod:wine".
     */
    private static final Map<String, Integer> ITEM_RARITY_NUMBERS = createItemRarityNumbers();

    private CultivationItemRarity() {
    }

    /**
     * A stack whose item has no registry key counts as not belonging to the mod.
     */
    public static boolean isModItem(final ItemStack stack) {
        final var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && "immortal_cultivation_mod".equals(key.getNamespace());
    }

    /**
     * Checks run in a fixed order: forged mod weapon, then the table, then mod namespace, then
     * vanilla rarity. The first match wins.
     */
    public static Tier of(final ItemStack stack) {
        final var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The forged check comes before the table, so a forged mod weapon shows as RARE even when
        // its table number is 0 or 500.
        if (key != null && "immortal_cultivation_mod".equals(key.getNamespace())
                && ForgingSystem.isForgedWeapon(stack)) {
            return Tier.RARE;
        }
        // A table number is turned into a tier by threshold: "lethal_poison" at 5 is COMMON, "dao"
        // at 50 is RARE, and a high-grade spirit stone at 1000 is EPIC.
        final Integer listed = key == null ? null : ITEM_RARITY_NUMBERS.get(key.toString());
        if (listed != null) {
            return tierForNumber(listed);
        }
        // Unlisted mod items are always COMMON here, whatever their vanilla rarity, although
        // giftValue still scores them from that rarity.
        if (key != null && "immortal_cultivation_mod".equals(key.getNamespace())) {
            return Tier.COMMON;
        }
        // The default branch covers any vanilla rarity not named above and treats it as COMMON.
        return switch (stack.getRarity()) {
            case COMMON -> Tier.COMMON;
            case UNCOMMON -> Tier.UNCOMMON;
            case RARE -> Tier.RARE;
            case EPIC -> Tier.EPIC;
            default -> Tier.COMMON;
        };
    }

    /**
     * Unlike of, this does not check the namespace before the forged test, and unlisted items fall
     * through to a computed score instead of a tier constant.
     */
    public static int giftValue(final ItemStack stack) {
        final var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        final Integer listed = key == null ? null : ITEM_RARITY_NUMBERS.get(key.toString());
        if (listed != null) {
            // Forging only raises a low value: a forged "whip" listed at 50 stays 50, one listed
            // at 10 becomes 50, and one listed at 150 stays 150.
            return ForgingSystem.isForgedWeapon(stack)
                    ? Math.max(Tier.RARE.giftValue(), listed)
                    : listed;
        }
        // These base numbers are smaller than the Tier gift values, so an unlisted EPIC stack
        // starts at 70, not 500.
        int value = switch (stack.getRarity()) {
            case COMMON -> 2;
            case UNCOMMON -> 7;
            case RARE -> 22;
            case EPIC -> 70;
            default -> 2;
        };
        // The food cap is applied before the bonuses, so an enchanted or damageable food can still
        // rise above 3.
        if (stack.has(DataComponents.FOOD)) {
            value = Math.min(value, 3);
        }
        // Adds one point per 100 durability, at most 30: a common item with 250 max damage gets 2
        // + 2 = 4.
        if (stack.isDamageableItem()) {
            value += Math.min(30, stack.getMaxDamage() / 100);
        }
        // Adds half the running total, at least 1: the 4 above becomes 4 + 2 = 6, and a value of 1
        // becomes 2.
        if (stack.isEnchanted()) {
            value += Math.max(1, value / 2);
        }
        return value;
    }

    /**
     * The tier name is coloured by its tier, and the whole line, including the gift number, is
     * dark grey.
     */
    public static Component tooltip(final ItemStack stack) {
        final Tier tier = of(stack);
        final var rarity = Component.translatable("rarity.immortal_cultivation_mod."
                + tier.key()).withStyle(tier.color());
        return Component.translatable("tooltip.immortal_cultivation_mod.rarity",
                rarity, giftValue(stack)).withStyle(net.minecraft.ChatFormatting.DARK_GRAY);
    }

    /**
     * The map comes from Map.copyOf, so callers get a read-only view and cannot change the table.
     */
    public static Map<String, Integer> listedNumbers() {
        return ITEM_RARITY_NUMBERS;
    }

    /**
     * The checks go from highest to lowest so that each number lands in the top tier whose
     * threshold it meets; values below 10, including 0, give COMMON.
     */
    private static Tier tierForNumber(final int rarity) {
        if (rarity >= Tier.EPIC.giftValue()) return Tier.EPIC;
        if (rarity >= Tier.RARE.giftValue()) return Tier.RARE;
        if (rarity >= Tier.UNCOMMON.giftValue()) return Tier.UNCOMMON;
        return Tier.COMMON;
    }

    /** Fixed gift values keyed by full item id. */
    private static Map<String, Integer> createItemRarityNumbers() {
        // A later put for the same id replaces an earlier one, so the last call naming an id sets
        // its value.
        final Map<String, Integer> values = new HashMap<>();
        // Debug items and spawn eggs are worth nothing.
        putMod(values, 0, "debug_stat_editor", "zhenshi_seal_helmet",
                "heavy_iron_bracer_chestplate_debug", "yaoyuan_fist_bone_chestplate_debug",
                "lianqi_cultivator_spawn_egg", "zhuji_cultivator_spawn_egg",
                "jindan_cultivator_spawn_egg", "fanren_npc_spawn_egg",
                "hotel_npc_spawn_egg", "crimson_scale_flame_lizard_spawn_egg",
                "crimson_sky_flame_flood_dragon_spawn_egg", "blood_ape_demon_general_spawn_egg",
                "zhuji_vault_guardian_spawn_egg", "jindan_vault_guardian_spawn_egg",
                "azure_spirit_silkworm_spawn_egg", "kongming_beetle_spawn_egg");
        putMod(values, 2, "blood", "nuomi", "nuomi_seed", "red_string", "copper_coin",
                "steamed_bun", "white_wool_strip", "orange_wool_strip",
                "magenta_wool_strip", "light_blue_wool_strip", "yellow_wool_strip",
                "lime_wool_strip", "pink_wool_strip", "gray_wool_strip",
                "light_gray_wool_strip", "cyan_wool_strip", "purple_wool_strip",
                "blue_wool_strip", "brown_wool_strip", "green_wool_strip",
                "red_wool_strip", "black_wool_strip", "nuomi_plant", "qingling_grass",
                "cloth_sheath", "sword_sheath", "dao_sheath", "xiujian", "wanted_order");
        putMod(values, 5, "nuomi_zhou", "wine", "noodle_bowl", "braised_pork",
                "roast_duck", "bigu_pill", "low_qi_recovery_pill", "low_yangjian_stone",
                "low_sword_grindstone", "low_saber_grindstone", "lethal_poison",
                "chiyan_flower", "ninglu_zhi", "ziyun_vine", "jinwen_fruit",
                "blindfold", "blindfold2", "straw_hat", "flag");
        putMod(values, 10, "xuanbing_lotus", "shihun_grass", "huanxia_si", "modou_line",
                "taomu_sword", "copper_coin_sword", "fengyan_talisman",
                "fireball_talisman", "cu_tie_xiaoding", "qingtong_yinhuo_ding",
                "sword_mold", "saber_mold", "spear_mold", "weapon_mold",
                "daofu_chestplate", "enlightenment_pill");
        putMod(values, 20, "fireball_scroll", "beam_scroll", "cleanse_scroll",
                "qi_gathering_scroll", "spirit_sight_scroll", "lingzhi_bullet_scroll",
                "wind_blade_scroll", "wind_step_scroll", "smoke_art_scroll",
                "ignite_flare_scroll", "basic_breathing_method", "body_tempering_pill",
                "blood_qi_pill", "blood_crystal", "zhenhun_bell", "yinhun_gong");
        putMod(values, 20, "lingmu_clasp");
        putMod(values, 35, "lingbeng_scroll", "earth_escape_scroll", "yufeng_jue_scroll",
                "yinlei_jue_scroll", "huti_qi_scroll", "michen_zhang_scroll",
                "sliding_water_scroll", "regeneration_scroll", "light_beam_attack_scroll",
                "kongshi_shu_scroll", "clear_heart_method", "middle_qi_recovery_pill",
                "middle_yangjian_stone", "middle_sword_grindstone", "middle_saber_grindstone",
                "qi_pouch", "breakthrough_pill", "zhenshi_talisman");
        putMod(values, 50, "jingtie_motherstone", "yunwen_silver_crystal", "lingjiao_scale",
                "bisui_stone", "hanpo_jade", "moxuan_iron", "liujin_sand", "chitong_sui",
                "flying_sword", "dao", "jingtie_spear", "tiegu_shan", "whip",
                "flying_needle", "heavy_iron_bracer_yujian", "small_level_up",
                "jiuye_xianlan", "family_token", "disguise_mask", "star_dust_stone",
                "sword_case", "kongming_stone", "xuanduan_iron_shard");
        putMod(values, 75, "dielang_shield_scroll", "zhenshan_palm_scroll",
                "dingshen_scroll", "wulei_zhengfa_scroll", "sifang_jie_scroll",
                "gushi_shield_scroll", "xuanyan_huti_scroll", "liufeng_xiejin_scroll",
                "xuesha_hushen_scroll", "jingling_fanzhao_scroll", "yuangang_hujie_scroll",
                "jinmang_chuansha_scroll", "jinfeng_zhi_scroll", "wanren_chuanxin_scroll",
                "jingji_tusheng_scroll", "wanteng_jiaosha_scroll", "yanbao_dan_scroll",
                "chiyan_longjuan_scroll", "diyan_qiang_scroll", "shanbeng_yin_scroll",
                "shuiren_lianzhan_scroll", "canglang_chong_scroll", "leishan_scroll",
                "wulei_hongding_scroll", "bingzhui_yu_scroll", "hanyu_fengdi_scroll",
                "yaoguang_shan_scroll", "tianguang_guansha_scroll", "yingxi_scroll",
                "tianfeng_zhui_scroll", "muling_shengxi_scroll", "xue_guiyuan_shu_scroll",
                "shengxi_baofa_scroll", "xuying_ta_scroll", "duanliu_kongdun_scroll",
                "yihen_ci_scroll", "jinhuo_xinliao_scroll", "suigui_xingyun_scroll",
                "shixu_chiliu_scroll", "liuguang_jianying_scroll", "yinyang_compass",
                "coffin", "fugu_tai", "high_qi_recovery_pill", "high_yangjian_stone",
                "high_sword_grindstone", "high_saber_grindstone", "big_level_up",
                "royal_token", "spirit_guiding_gear");
        putMod(values, 100, "blood_demon_jindan_method", "corpse_refining_secret",
                "qiannian_lingmu_heart", "damaged_forging_furnace_core");
        putMod(values, 150, "pokong_jue_method", "changqing_jue_method",
                "fentian_life_renewal_method", "blood_demon_yuanying_method",
                "feijian_yujian", "dao_yujian", "jingtie_spear_yujian",
                "flying_needle_yujian", "zhenhun_bell_yujian", "yinhun_gong_yujian",
                "fog_revealing_mirror_yujian", "yinyang_compass_yujian",
                "yuanhun_bottle_yujian", "protective_jade_pendant",
                "fog_revealing_mirror");
        putMod(values, 250, "cuigu_lianshen_method", "hanti_bingqin_method");
        putMod(values, 350, "blood_demon_huashen_method");
        putMod(values, 500, "reincarnation_true_art_method", "tuntian_demon_art_method", "jade_pendant");

        // Vanilla and fully qualified ids go through put, which adds no prefix, unlike putMod.
        put(values, 0, "minecraft:dirt", "minecraft:cobblestone",
                "minecraft:rotten_flesh", "minecraft:poisonous_potato",
                "minecraft:stick");
        put(values, 1, "minecraft:diamond");
        put(values, 3, "minecraft:golden_apple");
        put(values, 5, "minecraft:netherite_ingot");
        put(values, 8, "minecraft:enchanted_golden_apple");
        put(values, 10, "minecraft:nether_star");
        put(values, 10, "immortal_cultivation_mod:spirit_stone",
                "immortal_cultivation_mod:low_grade_spirit_stone",
                "immortal_cultivation_mod:low_spirit_stone",
                "immortal_cultivation_mod:lower_grade_spirit_stone");
        put(values, 100, "immortal_cultivation_mod:middle_grade_spirit_stone",
                "immortal_cultivation_mod:medium_grade_spirit_stone",
                "immortal_cultivation_mod:mid_grade_spirit_stone",
                "immortal_cultivation_mod:middle_spirit_stone",
                "immortal_cultivation_mod:medium_spirit_stone");
        put(values, 1000, "immortal_cultivation_mod:high_grade_spirit_stone",
                "immortal_cultivation_mod:high_spirit_stone",
                "immortal_cultivation_mod:upper_grade_spirit_stone",
                "immortal_cultivation_mod:upper_spirit_stone");
        // The copy is unmodifiable and rejects null keys or values.
        return Map.copyOf(values);
    }

    private static void putMod(final Map<String, Integer> values, final int value,
            final String... paths) {
        // Each bare path gets the mod namespace prefix so it matches the registry key string used
        // in the lookups.
        for (final String path : paths) values.put("immortal_cultivation_mod:" + path, value);
    }

    private static void put(final Map<String, Integer> values, final int value,
            final String... ids) {
        for (final String id : ids) values.put(id, value);
    }
}
