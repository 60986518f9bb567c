/*
 * GameTests for the natural spawn rules of the wild beasts. They check that each species is
 * registered with a habitat biome tag and a realm matching its combat realm. They also cover
 * light, sky, difficulty, block and biome conditions, the spherical same-realm spacing radius, and
 * owl perching. Conditions are faked through `view`, a reflective proxy over the test level that
 * overrides biome, sky, brightness and difficulty. `lucky` forces random rolls to 0, and `prepare`
 * builds a small stone-floored air pocket. Tests that change the day time restore it in a
 * `finally` block.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.externalpower.ExternalPowerTargets;

import java.lang.reflect.Proxy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_beast_spawns")
@PrefixGameTestTemplate(false)
public final class BeastSpawnGameTests {

    @GameTest(template = "fate_test", timeoutTicks = 100)
    public static void everyWildBeastHasReachableRegisteredRulesAndLoadedBiomeSpawns(GameTestHelper helper) {
        long oldTime = helper.getLevel().getDayTime();
        var biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        // The rule map must hold exactly 13 species and must leave the Xuanjin type out.
        helper.assertTrue(BeastSpawnRules.rules().size() == 13
                && !BeastSpawnRules.rules().containsKey(ModEntities.XUANJIN_ZHENG.get()),
                "All thirteen wild beast species have rules; Xuanjin stays excluded");
        try {
            for (EntityType<?> type : BeastSpawnRules.rules().keySet()) {
                // A throwaway instance is created only to read its combat realm and is discarded
                // right after the comparison.
                Mob realmProbe = (Mob) type.create(helper.getLevel());
                helper.assertTrue(ExternalPowerTargets.realm(realmProbe)
                                == BeastSpawnRules.rules().get(type).realm(),
                        "Spawn spacing uses the actual combat realm of " + type);
                realmProbe.discard();
                // The first biome in the species' habitat tag serves as its valid biome;
                // `orElseThrow` fails the test if the tag is absent.
                Holder<Biome> registeredBiome = biomes.getTag(BeastSpawnRules.habitatTag(type))
                        .orElseThrow().iterator().next();
                // The species must be present in the live biome registry's spawn lists.
                helper.assertTrue(biomes.holders()
                        .filter(holder -> holder.is(BeastSpawnRules.habitatTag(type)))
                        .anyMatch(holder -> holder.value().getMobSettings()
                                .getMobs(type.getCategory()).unwrap().stream()
                                .anyMatch(spawn -> spawn.type == type)),
                        "A loaded biome modifier actually adds " + type);
                // Cliff deer and fire owls are tested high up under open sky.
                boolean deer = type == ModEntities.WIND_FEATHER_CLIFF_DEER.get();
                boolean flying = deer
                        || type == ModEntities.EMBER_FEATHER_FIRE_OWL.get();
                // Flying species are tested at y 160 and all others at y 30, in the same column.
                BlockPos pos = helper.absolutePos(new BlockPos(3, 2, 3))
                        .atY(flying ? 160 : 30);
                prepare(helper, pos);
                // Lizard gets red sand, scorpion sand, rat and blood ape dirt, and every other
                // species stone.
                Block floor = type == ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get() ? Blocks.RED_SAND
                        : type == ModEntities.RED_BACKED_IRON_SCALE_SCORPION.get() ? Blocks.SAND
                        : type == ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get()
                        || type == ModEntities.BLOOD_APE_DEMON_GENERAL.get()
                        ? Blocks.DIRT : Blocks.STONE;
                helper.getLevel().setBlockAndUpdate(pos.below(), floor.defaultBlockState());
                helper.getLevel().setBlockAndUpdate(pos.offset(4, -1, 0), Blocks.LAVA.defaultBlockState());
                helper.getLevel().setBlockAndUpdate(pos.offset(4, 0, 1), Blocks.OAK_LEAVES.defaultBlockState());
                // Deer are checked at day time 6000 and everything else at 18000;
                // `updateSkyBrightness` makes the new time take effect for light checks.
                helper.getLevel().setDayTime(deer ? 6_000L : 18_000L);
                helper.getLevel().updateSkyBrightness();

                // The baseline view uses the habitat biome, block brightness 0 and normal
                // difficulty; later asserts reuse it after changing the block at `pos`.
                var accessor = view(helper, registeredBiome, flying, 0, Difficulty.NORMAL);
                helper.assertTrue(SpawnPlacements.checkSpawnRules(type, accessor,
                        MobSpawnType.NATURAL, pos, lucky()),
                        "Registered natural habitat is reachable for " + type);
                helper.assertTrue(SpawnPlacements.checkSpawnRules(type,
                                view(helper, registeredBiome, flying, 15, Difficulty.NORMAL),
                                MobSpawnType.NATURAL, pos, lucky()),
                        "Maximum light does not block natural spawning in a valid habitat for " + type);
                // The End serves as a biome outside every habitat tag.
                var wrongBiome = view(helper, biomes.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.THE_END),
                        flying, 0, Difficulty.NORMAL);
                helper.assertTrue(!SpawnPlacements.checkSpawnRules(type, wrongBiome,
                        MobSpawnType.NATURAL, pos, lucky()), "Wrong biomes cannot naturally spawn " + type);
                // The same out-of-habitat view must still pass for `SPAWN_EGG`, so the habitat
                // check applies only to natural spawns.
                helper.assertTrue(SpawnPlacements.checkSpawnRules(type, wrongBiome,
                                MobSpawnType.SPAWN_EGG, pos, lucky()),
                        "Eggs do not require natural habitat for " + type);

                helper.getLevel().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                helper.assertTrue(!SpawnPlacements.checkSpawnRules(type, accessor,
                                MobSpawnType.NATURAL, pos, lucky()),
                        "Solid blocks prevent spawning " + type);
                helper.getLevel().setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                helper.assertTrue(!SpawnPlacements.checkSpawnRules(type, accessor,
                                MobSpawnType.NATURAL, pos, lucky()),
                        "Water prevents spawning " + type);
                // The spawn cell is reset to air before the difficulty check, so only the
                // difficulty differs from the passing baseline.
                helper.getLevel().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                // The silkworm is exempt from the peaceful assertion; every other species must be
                // rejected under `Difficulty.PEACEFUL`.
                if (type != ModEntities.AZURE_SPIRIT_SILKWORM.get()) {
                    helper.assertTrue(!SpawnPlacements.checkSpawnRules(type,
                                    view(helper, registeredBiome, flying, 0, Difficulty.PEACEFUL),
                                    MobSpawnType.NATURAL, pos, lucky()),
                            "Peaceful difficulty blocks hostile beast " + type);
                }
            }
        } finally {
            // The level's day time is restored even when an assertion throws, so later tests see
            // the original time.
            helper.getLevel().setDayTime(oldTime);
            helper.getLevel().updateSkyBrightness();
        }
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void sameRealmAcrossSpeciesBlocksNaturalSpawnsButAllowsEggs(GameTestHelper helper) {
        EntityType<CrimsonScaleFlameLizardEntity> lizard = ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get();
        // The fox takes the lizard's natural realm at this exact spot, so the two realms match
        // whatever the seed. The 1 is the rule's chance denominator; its radius, 3^realm, is the
        // offset used to place the fox on either side.
        BeastSpawnRules.SpawnRule lizardRule = new BeastSpawnRules.SpawnRule(
                BeastRealms.naturalRealm(lizard, helper.getLevel(),
                        helper.absolutePos(new BlockPos(3, 2, 3)).atY(30)),
                1);
        // This is the same position passed to `naturalRealm` above, so the rule's realm and the
        // spawn point match.
        BlockPos center = helper.absolutePos(new BlockPos(3, 2, 3)).atY(30);
        prepare(helper, center);
        helper.getLevel().setBlockAndUpdate(center.below(), Blocks.RED_SAND.defaultBlockState());
        var biome = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(net.minecraft.world.level.biome.Biomes.BADLANDS);
        // `sky` is true, so `canSeeSky` holds and sky-layer brightness reads 15, while block
        // brightness stays 0.
        var accessor = view(helper, biome, true, 0, Difficulty.NORMAL);
        PhantomVeilFoxEntity fox = ModEntities.PHANTOM_VEIL_FOX.get().create(helper.getLevel());
        // The fox is forced to the lizard's realm, so only the spacing rule, not the species,
        // decides the outcome.
        fox.setBeastRealm(lizardRule.realm());
        try {
            helper.assertTrue(SpawnPlacements.checkSpawnRules(lizard, accessor,
                    MobSpawnType.NATURAL, center, lucky()),
                    "An empty lizard habitat permits spawning");
            fox.setNoAi(true);
            // Placed 0.1 inside the radius, measured from the block centre, so the same-realm fox
            // must block the natural spawn.
            fox.setPos(center.getX() + 0.5 + lizardRule.radius() - 0.1, center.getY(), center.getZ() + 0.5);
            helper.getLevel().addFreshEntity(fox);
            helper.assertTrue(!SpawnPlacements.checkSpawnRules(lizard, accessor,
                    MobSpawnType.NATURAL, center, lucky()),
                    "A Golden Core fox prevents a Golden Core lizard from spawning within 27 blocks");
            // Moving the fox to 0.1 beyond the radius must lift the block.
            fox.setPos(center.getX() + 0.5 + lizardRule.radius() + 0.1, center.getY(), center.getZ() + 0.5);
            helper.assertTrue(SpawnPlacements.checkSpawnRules(lizard, accessor,
                    MobSpawnType.NATURAL, center, lucky()),
                    "An existing same-realm beast beyond the radius does not block natural spawning");
            // Back inside the radius, an egg spawn must still pass, so spacing applies only to
            // natural spawns.
            fox.setPos(center.getX() + 0.5 + lizardRule.radius() - 0.1, center.getY(), center.getZ() + 0.5);
            helper.assertTrue(SpawnPlacements.checkSpawnRules(lizard, accessor,
                    MobSpawnType.SPAWN_EGG, center, lucky()),
                    "Realm spacing does not prevent explicit egg placement");
        } finally {
            // The fox was added to the live level, so it is discarded whatever the outcome.
            fox.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void realmRadiiAreSphericalAndIgnoreOtherRealmsAndExcludedBeasts(GameTestHelper helper) {
        BlockPos center = helper.absolutePos(new BlockPos(3, 2, 3)).atY(50);
        // Each pair holds two species of the same base realm, ordered 1 to 4: the first is the
        // spawn candidate and the second the existing beast.
        List<List<EntityType<?>>> majorPairs = List.of(
                List.of(ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(),
                        ModEntities.RED_BACKED_IRON_SCALE_SCORPION.get()),
                List.of(ModEntities.THUNDERHORN_ROCK_BADGER.get(),
                        ModEntities.FROSTSPINE_CAVE_BEAR.get()),
                List.of(ModEntities.CRIMSON_SCALE_FLAME_LIZARD.get(),
                        ModEntities.EMBER_FEATHER_FIRE_OWL.get()),
                List.of(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(),
                        ModEntities.BLOOD_APE_DEMON_GENERAL.get()));
        for (int pair = 0; pair < majorPairs.size(); pair++) {
            EntityType<?> candidate = majorPairs.get(pair).get(0);
            Mob existing = (Mob) majorPairs.get(pair).get(1).create(helper.getLevel());
            // Pair index 0..3 gives radii 3, 9, 27 and 81.
            double radius = Math.pow(3.0D, pair + 1);
            helper.assertTrue(BeastSpawnRules.rules().get(candidate).radius() == radius,
                    "Each successive major realm triples the previous radius");
            existing.setNoAi(true);
            helper.getLevel().addFreshEntity(existing);
            try {
                // A distance exactly equal to the radius must still block, so the comparison
                // includes the boundary.
                existing.setPos(center.getX() + 0.5 + radius, center.getY(), center.getZ() + 0.5);
                helper.assertTrue(!BeastSpawnRules.hasRealmSeparation(candidate, helper.getLevel(), center),
                        "A same-realm beast exactly on the radius blocks spawning");
                existing.setPos(center.getX() + 0.5 + radius + 0.1, center.getY(), center.getZ() + 0.5);
                helper.assertTrue(BeastSpawnRules.hasRealmSeparation(candidate, helper.getLevel(), center),
                        "A beast just outside the radius permits spawning");
                // The box query includes this corner; the exact distance must not
                // turn its containing cube into a cubic exclusion zone.
                existing.setPos(center.getX() + 0.5 + radius * 0.8,
                        center.getY(), center.getZ() + 0.5 + radius * 0.8);
                helper.assertTrue(BeastSpawnRules.hasRealmSeparation(candidate, helper.getLevel(), center),
                        "The query box's corners are outside the actual spherical exclusion radius");
                // Pure vertical separation just under the radius must also block.
                existing.setPos(center.getX() + 0.5, center.getY() + radius - 0.1, center.getZ() + 0.5);
                helper.assertTrue(!BeastSpawnRules.hasRealmSeparation(candidate, helper.getLevel(), center),
                        "Realm spacing also applies to vertically separated beasts");
                // The next pair's candidate is used, with pair 3 wrapping to pair 0, so the realm
                // is always different from the existing beast's.
                EntityType<?> otherRealm = majorPairs.get((pair + 1) % majorPairs.size()).get(0);
                helper.assertTrue(BeastSpawnRules.hasRealmSeparation(otherRealm, helper.getLevel(), center),
                        "A different realm does not block spawning");
            } finally {
                // Each existing beast is discarded before the next pair, so only one blocker is
                // ever present.
                existing.discard();
            }
        }

        // A Xuanjin at realm-matching conditions sits at the exact centre; the rat must still be
        // allowed to spawn.
        XuanjinZhengEntity excluded = ModEntities.XUANJIN_ZHENG.get().create(helper.getLevel());
        excluded.setSeal(0);
        excluded.setNoAi(true);
        excluded.setPos(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        helper.getLevel().addFreshEntity(excluded);
        try {
            helper.assertTrue(BeastSpawnRules.hasRealmSeparation(
                            ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(),
                            helper.getLevel(), center),
                    "Xuanjin remains outside the wild-beast spacing rules even at a matching realm");
        } finally {
            excluded.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void owlSupportsNaturalPerchesAndExistingAirbornePositions(GameTestHelper helper) {
        long oldTime = helper.getLevel().getDayTime();
        // The owl is tested at y 160 over the prepared stone floor at night and then by day.
        BlockPos air = helper.absolutePos(new BlockPos(3, 2, 3)).atY(160);
        prepare(helper, air);
        var biome = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(net.minecraft.world.level.biome.Biomes.JAGGED_PEAKS);
        var accessor = view(helper, biome, true, 0, Difficulty.NORMAL);
        try {
            helper.getLevel().setDayTime(18_000L);
            helper.getLevel().updateSkyBrightness();
            helper.assertTrue(SpawnPlacements.checkSpawnRules(
                            ModEntities.EMBER_FEATHER_FIRE_OWL.get(), accessor,
                            MobSpawnType.NATURAL, air, lucky()),
                    "Heightmap surface candidates permit owl perches");
            // Twelve blocks above the prepared pocket, well clear of the floor, must also stay
            // valid.
            helper.assertTrue(SpawnPlacements.checkSpawnRules(
                            ModEntities.EMBER_FEATHER_FIRE_OWL.get(), accessor,
                            MobSpawnType.NATURAL, air.above(12), lucky()),
                    "Existing airborne owl habitat remains valid");
            // Switching to day time 6000 must reject the same position, since the owl only spawns
            // naturally at night.
            helper.getLevel().setDayTime(6_000L);
            helper.getLevel().updateSkyBrightness();
            helper.assertTrue(!SpawnPlacements.checkSpawnRules(
                            ModEntities.EMBER_FEATHER_FIRE_OWL.get(), accessor,
                            MobSpawnType.NATURAL, air, lucky()),
                    "Overworld fire owls remain nocturnal");
        } finally {
            helper.getLevel().setDayTime(oldTime);
            helper.getLevel().updateSkyBrightness();
        }
        helper.succeed();
    }

    /**
     * Fills a 7×7 column from one block below `anchor` to five above it: stone below the anchor's
     * y and air from it upward.
     */
    private static void prepare(GameTestHelper helper, BlockPos anchor) {
        for (BlockPos pos : BlockPos.betweenClosed(anchor.offset(-3, -1, -3),
                anchor.offset(3, 5, 3))) {
            helper.getLevel().setBlockAndUpdate(pos, pos.getY() < anchor.getY()
                    ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * A fixed-seed source whose `nextInt` always returns 0, so any chance roll in the spawn rules
     * lands on its first outcome.
     */
    private static net.minecraft.world.level.levelgen.LegacyRandomSource lucky() {
        return new net.minecraft.world.level.levelgen.LegacyRandomSource(42L) {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
    }

    private static ServerLevelAccessor view(GameTestHelper helper, Holder<Biome> biome, boolean sky,
                                            int brightness, Difficulty difficulty) {
        // Proxies every `ServerLevelAccessor` call to the real test level except those listed,
        // letting each assertion fake biome, sky, light and difficulty without changing the world.
        return (ServerLevelAccessor) Proxy.newProxyInstance(ServerLevelAccessor.class.getClassLoader(),
                new Class[]{ServerLevelAccessor.class}, (proxy, method, args) -> {
                    return switch (method.getName()) {
                        case "getBiome" -> biome;
                        case "canSeeSky" -> sky;
                        // Sky-layer brightness follows `sky` (15 or 0), while any other layer
                        // returns the requested `brightness`.
                        case "getBrightness" -> args[0] == net.minecraft.world.level.LightLayer.SKY ? (sky ? 15 : 0) : brightness;
                        case "getMaxLocalRawBrightness" -> brightness;
                        case "getDifficulty" -> difficulty;
                        default -> {
                            try {
                                // Other methods are forwarded by reflection, and the wrapped
                                // exception is rethrown so callers see the level's real error.
                                yield method.invoke(helper.getLevel(), args);
                            } catch (java.lang.reflect.InvocationTargetException error) {
                                throw error.getCause();
                            }
                        }
                    };
                });
    }
}
