/*
 * Assigns wild beasts a numeric cultivation realm and turns that realm into labels, saved data and
 * combat attributes. `baseRealm` maps each registry path to a fixed realm. `variants` widens that
 * to three neighbouring realms, and `clamp`, `randomRealm` and `naturalRealm` all pick from that
 * list. `savedRealm` restores a realm from NBT. `applyAttributes` rescales health and armor,
 * either from the phantom veil fox's tier table or from the ratio that `powerScale` computes.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.flame.FlameCraterShape;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ServerLevelAccessor;

public final class BeastRealms {
    public static final String NBT_KEY = "BeastRealm";
    private static final ResourceLocation SCALE = ResourceLocation.fromNamespaceAndPath(
            "immortal_cultivation_mod", "beast_realm_scale");
    /**
     * Ten labels indexed by realm 0 through 9; `level` and `prefix` clamp any realm into this
     * range before indexing.
     */
    private static final List<String> REALMS = List.of(
            "凡人", "练气", "筑基", "金丹", "元婴",
            "化神", "炼虚", "合体", "大乘", "渡劫");

    private BeastRealms() {
    }

    public static int baseRealm(EntityType<?> type) {
        return switch (BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath()) {
            case "green_patterned_spirit_devouring_rat", "red_backed_iron_scale_scorpion",
                 "azure_spirit_silkworm" -> 1;
            case "thunderhorn_rock_badger", "frostspine_cave_bear", "kongming_beetle",
                 "wind_feather_cliff_deer", "ink_armored_stone_devouring_tortoise" -> 2;
            case "crimson_scale_flame_lizard", "ember_feather_fire_owl" -> 3;
            case "crimson_sky_flame_flood_dragon", "blood_ape_demon_general",
                 "phantom_veil_fox" -> 4;
            // Types not listed get -1, which makes `variants` return an empty list.
            default -> -1;
        };
    }

    public static List<Integer> variants(EntityType<?> type) {
        // The fox is listed at base 4 but is given variants 2..4 rather than 3..5.
        if (type == ModEntities.PHANTOM_VEIL_FOX.get()) {
            return List.of(2, 3, 4);
        }
        int base = baseRealm(type);
        // Example: the rat has base 1, so its variants are [0, 1, 2].
        return base < 0 ? List.of() : List.of(base - 1, base, base + 1);
    }

    /**
     * The result is bounded by the first and last variant, so a rat given realm 7 becomes 2; a
     * type with no variants throws instead.
     */
    public static int clamp(EntityType<?> type, int realm) {
        List<Integer> variants = variants(type);
        if (variants.isEmpty()) {
            throw new IllegalArgumentException("Not a realm-variant beast: " + type);
        }
        return Math.clamp(realm, variants.getFirst(), variants.getLast());
    }

    /**
     * Each variant has equal odds; this expects a type with a non-empty variant list.
     */
    public static int randomRealm(EntityType<?> type, RandomSource random) {
        List<Integer> variants = variants(type);
        return variants.get(random.nextInt(variants.size()));
    }

    /**
     * Picks one of the realm variants from a hash of the position, world seed
     * and entity type, so the same spot always yields the same realm.
     */
    public static int naturalRealm(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) {
        long mixed = FlameCraterShape.mix(pos.asLong() ^ level.getLevel().getSeed()
                ^ BuiltInRegistries.ENTITY_TYPE.getKey(type).hashCode());
        List<Integer> variants = variants(type);
        // `floorMod` keeps the index in 0..size-1 even when the mixed hash is negative.
        return variants.get(Math.floorMod(mixed, variants.size()));
    }

    public static String level(int realm) {
        // Only realm 0 omits the suffix; for example realm 3 yields the label at index 3 plus the
        // suffix.
        int clamped = Math.clamp(realm, 0, REALMS.size() - 1);
        return REALMS.get(clamped) + (clamped == 0 ? "" : "中期");
    }

    public static Component prefix(int realm, Component name) {
        return Component.literal("[").append(CultivationLevels.realmDisplayName(
                REALMS.get(Math.clamp(realm, 0, REALMS.size() - 1))))
                .append("] ").append(name);
    }

    /**
     * An explicit `BeastRealm` value wins and is clamped to the type's variants. Otherwise two
     * entity ids map to fixed realms 2 and 3, and any other tag falls back to the type's base
     * realm (-1 for unlisted types).
     */
    public static int savedRealm(EntityType<?> type, CompoundTag tag) {
        if (tag.contains(NBT_KEY)) {
            return clamp(type, tag.getInt(NBT_KEY));
        }
        return switch (tag.getString("id")) {
            case "immortal_cultivation_mod:zhuji_phantom_veil_fox" -> 2;
            case "immortal_cultivation_mod:jindan_phantom_veil_fox" -> 3;
            default -> baseRealm(type);
        };
    }

    /**
     * Returns the ratio of the max HP defined for the beast's current realm to that of its
     * species' base realm. A beast at its base realm gets 1.0, and non-`RealmBeast` mobs are left
     * unscaled.
     */
    public static double powerScale(Mob mob) {
        if (!(mob instanceof RealmBeast beast)) {
            return 1.0D;
        }
        double requested = CultivationLevels.getLevelDef(level(beast.beastRealm())).maxHp();
        double base = CultivationLevels.getLevelDef(level(baseRealm(mob.getType()))).maxHp();
        return requested / base;
    }

    public static void applyAttributes(Mob mob) {
        // Current health is kept as a fraction so that changing max health neither heals nor kills
        // the mob; a zero max health counts as full.
        float healthFraction = mob.getMaxHealth() <= 0 ? 1 : mob.getHealth() / mob.getMaxHealth();
        if (mob instanceof PhantomVeilFoxEntity fox) {
            PhantomVeilFoxTier tier = fox.realmTier();
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(tier.maxHealth());
            mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(tier.attackDamage());
            mob.getAttribute(Attributes.ARMOR).setBaseValue(tier.armor());
            mob.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(tier.armorToughness());
            mob.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(tier.movementSpeed());
            mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(tier.knockbackResistance());
            mob.setHealth(Math.max(0, healthFraction * mob.getMaxHealth()));
            return;
        }

        double scale = powerScale(mob);
        for (var holder : List.of(Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS)) {
            AttributeInstance instance = mob.getAttribute(holder);
            if (instance == null) {
                continue;
            }
            // The old scale modifier is removed first, so calling this again replaces the scaling
            // instead of stacking it.
            instance.removeModifier(SCALE);
            if (scale != 1.0D) {
                // `ADD_MULTIPLIED_BASE` with `power - 1` multiplies the base by `power`. With
                // scale 4, max health gets +300% (×4), while armor and toughness get sqrt(4) = 2,
                // i.e. +100%.
                double power = holder.equals(Attributes.MAX_HEALTH) ? scale : Math.sqrt(scale);
                instance.addPermanentModifier(new AttributeModifier(SCALE, power - 1.0D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        mob.setHealth(Math.max(0, healthFraction * mob.getMaxHealth()));
    }
}
