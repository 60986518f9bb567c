/*
 * Decides where and how often the mod's cultivation beasts may spawn naturally, and registers a
 * spawn placement for each beast in RULES. The placement predicate built in register runs
 * checkEnvironment first, then the species' own habitat check for natural spawns only.
 * checkEnvironment passes any non-natural spawn, and otherwise tests dimension, difficulty, biome
 * tag, world border, clear space and a rarity roll. Last, it scans for an existing live beast of
 * the same realm within a sphere of radius 3^realm. RULES is the shared table that every step
 * reads.
 */
package com.example.immortal_cultivation_mod.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/** Natural encounter engine: realm rarity chance plus volumetric territorial separation. */
public final class BeastSpawnRules {
    /**
     * Realm sets the separation sphere; chanceDenominator N lets only about 1 in N otherwise valid
     * natural attempts through.
     */
    public record SpawnRule(int realm, int chanceDenominator) {
        public double radius() { return separationRadius(realm); }
    }

    /** Beasts compete across type, not only within a species. */
    private static final Map<EntityType<?>, SpawnRule> RULES = Map.ofEntries(
            Map.entry(ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get(), new SpawnRule(3, 1)),
            Map.entry(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), new SpawnRule(4, 1)),
            Map.entry(ModEntities.BLOOD_APE_DEMON_GENERAL.get(), new SpawnRule(4, 8)),
            Map.entry(ModEntities.AZURE_SPIRIT_SILKWORM.get(), new SpawnRule(1, 1)),
            Map.entry(ModEntities.KONGMING_BEETLE.get(), new SpawnRule(2, 1)),
            Map.entry(ModEntities.THUNDERHORN_ROCK_BADGER.get(), new SpawnRule(2, 1)),
            Map.entry(ModEntities.FROSTSPINE_CAVE_BEAR.get(), new SpawnRule(2, 1)),
            Map.entry(ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(), new SpawnRule(1, 1)),
            Map.entry(ModEntities.RED_BACKED_IRON_SCALE_SCORPION.get(), new SpawnRule(1, 1)),
            Map.entry(ModEntities.WIND_FEATHER_CLIFF_DEER.get(), new SpawnRule(2, 1)),
            Map.entry(ModEntities.INK_ARMORED_STONE_DEVOURING_TORTOISE.get(), new SpawnRule(2, 1)),
            Map.entry(ModEntities.EMBER_FEATHER_FIRE_OWL.get(), new SpawnRule(3, 1)),
            Map.entry(ModEntities.PHANTOM_VEIL_FOX.get(), new SpawnRule(4, 1)));

    private BeastSpawnRules() {}
    public static Map<EntityType<?>, SpawnRule> rules() { return RULES; }

    /** R = 3^realm, for realms 0 to 9. */
    public static double separationRadius(int realm) {
        // Realms outside 0 to 9 fail loudly instead of returning a radius.
        if (realm < 0 || realm > 9) throw new IllegalArgumentException("Invalid beast realm: " + realm);
        // Realm 1 gives 3 blocks, realm 2 gives 9, realm 4 gives 81.
        return Math.pow(3.0D, realm);
    }

    /** Any live beast of the exact realm, regardless of species, blocks a new beast. */
    public static boolean hasRealmSeparation(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) {
        SpawnRule candidate = RULES.get(type);
        // A type with no rule is never blocked by separation.
        if (candidate == null) return true;
        return hasRealmSeparation(candidate.realm(), level, pos);
    }

    public static boolean hasRealmSeparation(
            int realm, ServerLevelAccessor level, BlockPos pos) {
        double radius = separationRadius(realm);
        // Centred on the block's horizontal middle at its floor height, the same point that
        // hasClearVolume uses.
        Vec3 center = new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        // A cube of side 2R, used to gather candidates cheaply; the predicate below trims it to a
        // sphere.
        AABB area = new AABB(center, center).inflate(radius);
        return level.getLevel().getEntitiesOfClass(Mob.class, area, mob -> {
            SpawnRule existing = RULES.get(mob.getType());
            // Only living mobs that have a rule and are RealmBeast instances count, and only when
            // their realm matches exactly; species is ignored. Distances are compared squared, so
            // a realm 2 beast 8 blocks away (64 <= 81) blocks the spawn and one 10 blocks away
            // does not.
            return mob.isAlive() && existing != null && mob instanceof RealmBeast beast
                    && beast.beastRealm() == realm
                    && mob.distanceToSqr(center) <= radius * radius;
        }).isEmpty();
    }

    /**
     * Maps an entity id path p to the biome tag immortal_cultivation_mod:beast_spawns/p, so a
     * biome's eligibility comes from data, not code.
     */
    public static TagKey<Biome> habitatTag(EntityType<?> type) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(
                "immortal_cultivation_mod", "beast_spawns/"
                + BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath()));
    }

    /**
     * Gives each of the 13 types in RULES a placement; five of them share
     * CultivationBestiaryBeastEntity::checkSpawnRules as their habitat test.
     */
    public static void register(RegisterSpawnPlacementsEvent event) {
        register(event, ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get(), BeastSpawnRules::checkLizard);
        register(event, ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(),
                CrimsonSkyFlameFloodDragonEntity::checkDragonSpawnRules);
        register(event, ModEntities.BLOOD_APE_DEMON_GENERAL.get(), BeastSpawnRules::checkBloodApe);
        register(event, ModEntities.AZURE_SPIRIT_SILKWORM.get(),
                AzureSpiritSilkwormEntity::checkAzureSpawnRules);
        register(event, ModEntities.KONGMING_BEETLE.get(), KongmingBeetleEntity::checkKongmingSpawnRules);
        register(event, ModEntities.THUNDERHORN_ROCK_BADGER.get(),
                ThunderhornRockBadgerEntity::checkSpawnRules);
        register(event, ModEntities.FROSTSPINE_CAVE_BEAR.get(), FrostspineCaveBearEntity::checkSpawnRules);
        register(event, ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(),
                CultivationBestiaryBeastEntity::checkSpawnRules);
        register(event, ModEntities.RED_BACKED_IRON_SCALE_SCORPION.get(),
                CultivationBestiaryBeastEntity::checkSpawnRules);
        register(event, ModEntities.WIND_FEATHER_CLIFF_DEER.get(),
                CultivationBestiaryBeastEntity::checkSpawnRules);
        register(event, ModEntities.INK_ARMORED_STONE_DEVOURING_TORTOISE.get(),
                CultivationBestiaryBeastEntity::checkSpawnRules);
        register(event, ModEntities.EMBER_FEATHER_FIRE_OWL.get(),
                CultivationBestiaryBeastEntity::checkSpawnRules);
        register(event, ModEntities.PHANTOM_VEIL_FOX.get(), PhantomVeilFoxEntity::checkSpawnRules);
    }

    private static <T extends Mob> void register(
            RegisterSpawnPlacementsEvent event, EntityType<T> type, SpawnPlacements.SpawnPredicate<T> habitat) {
        // REPLACE discards any placement registered earlier for the type. The fire owl alone gets
        // NO_RESTRICTIONS, so it is not held to solid ground. The habitat predicate runs only for
        // natural spawns, and only after checkEnvironment passes.
        event.register(type,
                type == ModEntities.EMBER_FEATHER_FIRE_OWL.get()
                        ? SpawnPlacementTypes.NO_RESTRICTIONS : SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, reason, pos, random) -> checkEnvironment(
                        entityType, level, reason, pos, random)
                        && (!isNatural(reason)
                        || habitat.test(entityType, level, reason, pos, random)),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean isNatural(MobSpawnType reason) {
        // Spawner, egg, command and other reasons count as non-natural and skip every check below.
        return reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
    }

    public static boolean checkEnvironment(EntityType<?> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        SpawnRule population = RULES.get(type);
        // Types without a rule can never spawn through these placements, natural or not.
        if (population == null) return false;
        if (!isNatural(reason)) return true; // only natural spawns are checked
        boolean netherFlame = type == ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get()
                || type == ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get()
                || type == ModEntities.EMBER_FEATHER_FIRE_OWL.get();
        // The Overworld is open to every beast, and the Nether only to the three flame beasts; any
        // other dimension rejects. Monster-category beasts are also refused on Peaceful.
        if ((!level.getLevel().dimension().equals(Level.OVERWORLD)
                        && (!netherFlame || !level.getLevel().dimension().equals(Level.NETHER)))
                || (type.getCategory() == MobCategory.MONSTER
                && level.getDifficulty() == Difficulty.PEACEFUL)
                || !level.getBiome(pos).is(habitatTag(type))
                || !level.getWorldBorder().isWithinBounds(pos)
                || !hasClearVolume(type, level, pos)) return false;
        // With denominator 8, nextInt(8) must come out 0, so about one attempt in eight passes; a
        // denominator of 1 skips the roll and draws no random number.
        if (population.chanceDenominator() > 1
                && random.nextInt(population.chanceDenominator()) != 0) return false;
        // The roll runs before this entity scan, so rejected attempts never search an area up to
        // 2R wide. The realm used is the one BeastRealms.naturalRealm picks for this spot, which
        // may differ from the table's realm.
        return hasRealmSeparation(BeastRealms.naturalRealm(type, level, pos), level, pos);
    }

    private static boolean hasClearVolume(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) {
        AABB box = type.getDimensions().makeBoundingBox(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        // The box must fit inside build height and hit no block collision.
        if (box.minY < level.getMinBuildHeight() || box.maxY > level.getMaxBuildHeight()
                || !level.noCollision(box)) return false;
        // The 1.0E-6 trim keeps a face lying exactly on a block boundary from pulling in the next
        // block. A 2.0-tall box at y 64 has maxY 66, which becomes 65, so blocks 64 and 65 are
        // scanned and 66 is not.
        for (BlockPos cursor : BlockPos.betweenClosed(
                (int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX - 1.0E-6D), (int) Math.floor(box.maxY - 1.0E-6D),
                (int) Math.floor(box.maxZ - 1.0E-6D))) {
            // Any fluid inside the body, including water, rejects the spot.
            if (!level.getFluidState(cursor).isEmpty()) return false;
        }
        return true;
    }

    private static boolean checkLizard(EntityType<CrimsonScaleFlameLizardEntity> type,
            ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (!Mob.checkMobSpawnRules(type, level, reason, pos, random)) return false;
        BlockState floor = level.getBlockState(pos.below());
        // Standing on any of these fire-themed floors is enough.
        if (floor.is(Blocks.NETHERRACK) || floor.is(Blocks.BASALT) || floor.is(Blocks.BLACKSTONE)
                || floor.is(Blocks.MAGMA_BLOCK) || floor.is(BlockTags.TERRACOTTA)
                || floor.is(Blocks.RED_SAND)) return true;
        // Otherwise, any lava in the 9 by 5 by 9 block region around the spawn position qualifies.
        for (BlockPos cursor : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 2, 4))) {
            if (level.getFluidState(cursor).is(FluidTags.LAVA)) return true;
        }
        return false;
    }

    private static boolean checkBloodApe(EntityType<BloodApeDemonGeneralEntity> type,
            ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (!Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) return false;
        BlockPos floorPos = pos.below();
        BlockState floor = level.getBlockState(floorPos);
        // The floor must have a solid top face and be dirt-tagged, moss or stone. The ape also
        // needs night time or a position with no view of the sky, such as a cave.
        return floor.isFaceSturdy(level, floorPos, Direction.UP)
                && (floor.is(BlockTags.DIRT) || floor.is(Blocks.MOSS_BLOCK)
                || floor.is(Blocks.STONE))
                && (level.getLevel().isNight() || !level.canSeeSky(pos));
    }
}
