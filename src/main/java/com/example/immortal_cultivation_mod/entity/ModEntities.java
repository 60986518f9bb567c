/*
 * Declares the mod's entity types in one deferred register and supplies their base attributes.
 * Most types go through register, which builds a type from a factory, category and size. The
 * bestiary types take their name and size from BestiaryBeastKind. The register has to be attached
 * to the mod event bus for the holders to resolve. registerAttributes calls get() on the holders
 * and looks bestiary types up by id, so it must run after registration. A static block maps old
 * fox ids onto the single fox type.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.flame.FlameShotEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    /**
     * This namespace must match the one registerAttributes uses to find the bestiary types by id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "immortal_cultivation_mod");

    public static final DeferredHolder<EntityType<?>, EntityType<TalismanMessageEntity>> TALISMAN_MESSAGE = ENTITY_TYPES.register(
            "talisman_message", () -> EntityType.Builder.<TalismanMessageEntity>of(TalismanMessageEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).build("talisman_message"));

    // Realm beasts, the xuanjin zheng companion and the dragon's escaped core.
    public static final DeferredHolder<EntityType<?>, EntityType<PhantomVeilFoxEntity>> PHANTOM_VEIL_FOX =
            register("phantom_veil_fox", PhantomVeilFoxEntity::new, MobCategory.MONSTER, 0.9F, 1.1F);
    /**
     * The largest hitbox, 4 wide and 3 tall; it is also the only non-bestiary type given a flying
     * speed.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonSkyFlameFloodDragonEntity>> CRIMSON_SKY_FLAME_FLOOD_DRAGON =
            register("crimson_sky_flame_flood_dragon", CrimsonSkyFlameFloodDragonEntity::new, MobCategory.MONSTER, 4.0F, 3.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<BloodApeDemonGeneralEntity>> BLOOD_APE_DEMON_GENERAL =
            register("blood_ape_demon_general", BloodApeDemonGeneralEntity::new, MobCategory.MONSTER, 2.3F, 5.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonScaleFlameLizardEntity>> CRIMSON_SCALE_FLAME_LIZARD =
            register("crimson_scale_flame_lizard", CrimsonScaleFlameLizardEntity::new, MobCategory.MONSTER, 1.4F, 0.9F);
    /**
     * The silkworm is a CREATURE, unlike the hostile beasts registered as MONSTER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AzureSpiritSilkwormEntity>> AZURE_SPIRIT_SILKWORM =
            register("azure_spirit_silkworm", AzureSpiritSilkwormEntity::new, MobCategory.CREATURE, 0.7F, 0.5F);
    public static final DeferredHolder<EntityType<?>, EntityType<KongmingBeetleEntity>> KONGMING_BEETLE =
            register("kongming_beetle", KongmingBeetleEntity::new, MobCategory.MONSTER, 0.9F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<ThunderhornRockBadgerEntity>> THUNDERHORN_ROCK_BADGER =
            register("thunderhorn_rock_badger", ThunderhornRockBadgerEntity::new, MobCategory.MONSTER, 1.0F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostspineCaveBearEntity>> FROSTSPINE_CAVE_BEAR =
            register("frostspine_cave_bear", FrostspineCaveBearEntity::new, MobCategory.MONSTER, 1.4F, 1.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> GREEN_PATTERNED_SPIRIT_DEVOURING_RAT =
            bestiary(BestiaryBeastKind.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT);
    public static final DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> RED_BACKED_IRON_SCALE_SCORPION =
            bestiary(BestiaryBeastKind.RED_BACKED_IRON_SCALE_SCORPION);
    public static final DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> WIND_FEATHER_CLIFF_DEER =
            bestiary(BestiaryBeastKind.WIND_FEATHER_CLIFF_DEER);
    public static final DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> INK_ARMORED_STONE_DEVOURING_TORTOISE =
            bestiary(BestiaryBeastKind.INK_ARMORED_STONE_DEVOURING_TORTOISE);
    public static final DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> EMBER_FEATHER_FIRE_OWL =
            bestiary(BestiaryBeastKind.EMBER_FEATHER_FIRE_OWL);
    /**
     * The companion is also a CREATURE, and its factory builds a PathfinderMob, not a realm beast.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<XuanjinZhengEntity>> XUANJIN_ZHENG =
            register("xuanjin_zheng", XuanjinZhengEntity::new, MobCategory.CREATURE, 1.2F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<EscapedYuanyingCoreEntity>> ESCAPED_YUANYING_CORE =
            register("escaped_yuanying_core", EscapedYuanyingCoreEntity::new, MobCategory.MISC, 0.8F, 0.8F);

    public static final DeferredHolder<EntityType<?>, EntityType<FlameShotEntity>> FLAME_SHOT = ENTITY_TYPES.register(
            "flame_shot", () -> EntityType.Builder.<FlameShotEntity>of(FlameShotEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("flame_shot"));

    static {
        // Saves from the former split fox types (one per realm) load as the unified species.
        for (String legacy : java.util.List.of("zhuji_phantom_veil_fox", "jindan_phantom_veil_fox")) {
            // withPath keeps the namespace, so immortal_cultivation_mod:zhuji_phantom_veil_fox
            // resolves to immortal_cultivation_mod:phantom_veil_fox when old saves load.
            ENTITY_TYPES.addAlias(PHANTOM_VEIL_FOX.getId().withPath(legacy), PHANTOM_VEIL_FOX.getId());
        }
    }

    private ModEntities() {
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(
            String name, EntityType.EntityFactory<T> factory, MobCategory category, float width, float height) {
        // The builder runs inside the supplier, so the type is built only when the register fires,
        // not when the class loads.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(factory, category).sized(width, height).build(name));
    }

    private static DeferredHolder<EntityType<?>, EntityType<CultivationBestiaryBeastEntity>> bestiary(BestiaryBeastKind kind) {
        // The kind's id doubles as the registry name. CultivationBestiaryBeastEntity.kind() later
        // turns that name back into the constant.
        return register(kind.id(), CultivationBestiaryBeastEntity::new, MobCategory.MONSTER, kind.width, kind.height);
    }

    /** Base stats at each type's base realm; realm scaling builds on them. */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // The fox registers with its Nascent Soul tier, the strongest of the three, so its base
        // attributes are 360 health, 22 attack and so on.
        PhantomVeilFoxTier fox = PhantomVeilFoxTier.YUANYING;
        event.put(PHANTOM_VEIL_FOX.get(), beast(fox.maxHealth(), fox.attackDamage(), fox.armor(), fox.armorToughness(),
                fox.movementSpeed(), fox.knockbackResistance()).build());
        // Dragon: 500 health, 18 attack, 12 armor, 6 toughness, 0.3 speed, 0.9 knockback
        // resistance, plus a flying speed of 3.24.
        event.put(CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), beast(500, 18, 12, 6, 0.3, 0.9).add(Attributes.FLYING_SPEED, 3.24).build());
        event.put(BLOOD_APE_DEMON_GENERAL.get(), beast(400, 16, 10, 4, 0.3, 0.8).build());
        event.put(CRIMSON_SCALE_FLAME_LIZARD.get(), beast(120, 9, 8, 2, 0.28, 0.3).build());
        // The silkworm gets no armor toughness and no knockback resistance.
        event.put(AZURE_SPIRIT_SILKWORM.get(), beast(24, 3, 2, 0, 0.2, 0).build());
        event.put(KONGMING_BEETLE.get(), beast(50, 6, 10, 2, 0.25, 0.2).build());
        event.put(THUNDERHORN_ROCK_BADGER.get(), beast(60, 7, 6, 1, 0.3, 0.2).build());
        event.put(FROSTSPINE_CAVE_BEAR.get(), beast(80, 9, 6, 2, 0.26, 0.4).build());
        // Bestiary types are found by id in the built-in registry, not through their holders. This
        // works only because their registry names equal kind.id().
        for (BestiaryBeastKind kind : BestiaryBeastKind.values()) {
            // The registry returns EntityType<?>, so the cast narrows it to the bestiary class
            // that event.put expects.
            @SuppressWarnings("unchecked")
            EntityType<CultivationBestiaryBeastEntity> type = (EntityType<CultivationBestiaryBeastEntity>)
                    net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", kind.id()));
            // Every bestiary beast gets zero toughness and knockback resistance and a flying speed
            // of 0.6. For example, the tortoise gets 70 health, 6 attack, 14 armor and 0.18 speed.
            event.put(type, beast(kind.maxHealth, kind.attackDamage, kind.armor, 0, kind.movementSpeed, 0)
                    .add(Attributes.FLYING_SPEED, 0.6).build());
        }
        event.put(XUANJIN_ZHENG.get(), beast(100, 10, 8, 2, 0.3, 0.5).build());
        // The core brings its own attribute set and does not use beast().
        event.put(ESCAPED_YUANYING_CORE.get(), EscapedYuanyingCoreEntity.createAttributes().build());
    }

    private static AttributeSupplier.Builder beast(double health, double attack, double armor, double toughness,
                                                   double speed, double knockbackResistance) {
        // Starts from the vanilla monster defaults and overrides six stats; any attribute not set
        // here keeps its monster default.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, attack)
                .add(Attributes.ARMOR, armor).add(Attributes.ARMOR_TOUGHNESS, toughness)
                .add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.KNOCKBACK_RESISTANCE, knockbackResistance);
    }
}
