/*
 * Checks the mod's beast spawn rules against one MinecraftServer built once in start() and shared
 * by every test, so state a test changes, such as difficulty or the world border, has to be put
 * back for later checks. prepare() lays a floor, fills a biome and fixes the time in a chosen
 * dimension around POS. natural() asks SpawnPlacements whether a natural spawn there passes,
 * drawing from a rolling() source pinned to one value. The tests move from registration and
 * habitat admission, through each refusal, to same-realm separation, and end with biome spawn
 * lists and the spawns produced by ticking the server.
 */
package com.example.immortal_cultivation_mod.entity;

import static com.example.immortal_cultivation_mod.entity.ModEntities.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.*;

class BeastSpawnRulesTest {
    static MinecraftServer server;
    /**
     * All spawn checks target this block, so prepare() shapes the space around it and the
     * separation test measures distances from its centre.
     */
    static final BlockPos POS = new BlockPos(200, 70, 200);

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
    }

    /**
     * Reuses the dimension's existing level rather than making one, so each call overwrites the
     * blocks and biome left around POS by the previous call.
     */
    static ServerLevel prepare(ResourceKey<Level> dimension, Block floor, String biome) {
        ServerLevel level = server.getLevel(dimension);
        // For POS at y 70 the box spans y 69 to 75: only the y 69 layer is below POS and takes the
        // floor block, leaving POS and the five layers above it as air.
        for (BlockPos pos : BlockPos.betweenClosed(POS.offset(-3, -1, -3), POS.offset(3, 5, 3))) {
            level.setBlockAndUpdate(pos, pos.getY() < POS.getY() ? floor.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        // Covers a 17-block cube around POS, wider than the pad, so biome lookups anywhere near it
        // return the chosen biome.
        level.fillBiome(POS.offset(-8, -8, -8), POS.offset(8, 8, 8),
                ResourceKey.<Biome>create(Registries.BIOME, ResourceLocation.withDefaultNamespace(biome)));
        // Fixes the time at 18000 so every check sees the same time of day.
        level.setDayTime(18_000);
        return level;
    }

    /**
     * The anonymous Random ignores bound in nextInt and always returns roll, so a chance check
     * drawing through nextInt gets the same value on every draw.
     */
    static RandomSource rolling(int roll) {
        return new RandomSource.Simple(new Random() { public int nextInt(int bound) { return roll; } });
    }

    static boolean natural(EntityType<?> type, ServerLevel level) {
        // Always uses the NATURAL spawn type with roll 0, the roll the ape check below admits, so
        // a refusal here comes from the surroundings.
        return SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, POS, rolling(0));
    }

    @Test
    void placementsAreRegisteredAndAdmitBeastsInTheirHabitat() {
        assertSame(SpawnPlacementTypes.NO_RESTRICTIONS, SpawnPlacements.getPlacementType(EMBER_FEATHER_FIRE_OWL.get()));
        assertSame(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(KONGMING_BEETLE.get()));
        assertSame(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpawnPlacements.getHeightmapType(KONGMING_BEETLE.get()));
        assertTrue(natural(GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(), prepare(Level.OVERWORLD, Blocks.DIRT, "plains")));
        assertTrue(natural(CRIMSON_SCALE_FLAME_LIZARD.get(), prepare(Level.NETHER, Blocks.NETHERRACK, "nether_wastes")));
        // The owl passes over an air floor in badlands, in line with its NO_RESTRICTIONS placement
        // that needs no ground.
        assertTrue(natural(EMBER_FEATHER_FIRE_OWL.get(), prepare(Level.OVERWORLD, Blocks.AIR, "badlands")));
    }

    @Test
    void environmentChecksRefuseAsTheRulesSay() {
        var rat = GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get();
        // Each case changes one condition from the passing overworld, dirt and plains setup: here
        // the nether dimension, then the the_end biome, then a stone floor, then peaceful
        // difficulty.
        ServerLevel level = prepare(Level.NETHER, Blocks.DIRT, "plains");
        assertFalse(natural(rat, level));
        level = prepare(Level.OVERWORLD, Blocks.DIRT, "the_end");
        assertFalse(natural(rat, level));
        // The same biome refusal does not stop a SPAWN_EGG spawn, so the biome rule applies to
        // natural spawns only.
        assertTrue(SpawnPlacements.checkSpawnRules(rat, level, MobSpawnType.SPAWN_EGG, POS, rolling(0)));
        level = prepare(Level.OVERWORLD, Blocks.STONE, "plains");
        assertFalse(natural(rat, level), "the rat keeps to earth");
        level = prepare(Level.OVERWORLD, Blocks.DIRT, "plains");
        // Peaceful refuses the rat but not the silkworm, so the difficulty check depends on the
        // type; difficulty goes back to NORMAL afterwards because the server is shared.
        server.setDifficulty(Difficulty.PEACEFUL, true);
        assertFalse(natural(rat, level));
        assertTrue(natural(AZURE_SPIRIT_SILKWORM.get(), prepare(Level.OVERWORLD, Blocks.DIRT, "forest")), "the silkworm is no monster");
        server.setDifficulty(Difficulty.NORMAL, true);
        // POS itself is blocked with stone, then filled with water; both refuse, and clearing it
        // to air restores the passing case for the border checks.
        level.setBlockAndUpdate(POS, Blocks.STONE.defaultBlockState());
        assertFalse(natural(rat, level));
        level.setBlockAndUpdate(POS, Blocks.WATER.defaultBlockState());
        assertFalse(natural(rat, level));
        level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        // Shrinking the border to 100 refuses the spawn; resizing it to 6.0E7 lets the final
        // positive check pass, which shows the earlier refusals came from the changed conditions.
        level.getWorldBorder().setSize(100);
        assertFalse(natural(rat, level));
        level.getWorldBorder().setSize(6.0E7);
        assertTrue(natural(rat, level));

        var ape = BLOOD_APE_DEMON_GENERAL.get();
        prepare(Level.OVERWORLD, Blocks.DIRT, "jungle");
        // Same position and type, only the roll differs: 1 refuses the ape and 0 admits it, so the
        // ape has a chance gate on top of the surroundings.
        assertFalse(SpawnPlacements.checkSpawnRules(ape, level, MobSpawnType.NATURAL, POS, rolling(1)));
        assertTrue(SpawnPlacements.checkSpawnRules(ape, level, MobSpawnType.NATURAL, POS, rolling(0)));
    }

    @Test
    void sameRealmBeastsKeepTheirDistanceAcrossSpecies() {
        var lizard = CRIMSON_SCALE_FLAME_LIZARD.get();
        ServerLevel level = prepare(Level.OVERWORLD, Blocks.RED_SAND, "badlands");
        // The realm the lizard would naturally get here sets the radius, and the owl is given that
        // same realm so it counts as a rival.
        int realm = BeastRealms.naturalRealm(lizard, level, POS);
        double radius = BeastSpawnRules.separationRadius(realm);
        var owl = EMBER_FEATHER_FIRE_OWL.get().create(level);
        owl.setBeastRealm(realm);
        // Exactly radius blocks east of POS's block centre: a rival at a distance equal to the
        // radius still refuses, so the boundary is inclusive.
        owl.setPos(POS.getX() + 0.5 + radius, POS.getY(), POS.getZ() + 0.5);
        level.addFreshEntity(owl);
        assertFalse(natural(lizard, level));
        // Offsets of 0.8 times the radius on both x and z give a distance of about 1.13 times the
        // radius, outside the sphere but inside a box of half-width radius, so admission here
        // shows true distance is measured.
        owl.setPos(POS.getX() + 0.5 + radius * 0.8, POS.getY(), POS.getZ() + 0.5 + radius * 0.8);
        assertTrue(natural(lizard, level), "the exclusion is a sphere");
        // Straight above at radius minus 0.1 is inside the sphere; with a different realm the owl
        // is ignored, and restoring the realm refuses again.
        owl.setPos(POS.getX() + 0.5, POS.getY() + radius - 0.1, POS.getZ() + 0.5);
        // Steps up one realm, or down to 3 when realm is 4, so the value always differs from
        // realm.
        owl.setBeastRealm(realm == 4 ? 3 : realm + 1);
        assertTrue(natural(lizard, level), "another realm does not count");
        owl.setBeastRealm(realm);
        assertFalse(natural(lizard, level));
        // Removes the owl so it cannot affect later tests on the shared server.
        owl.discard();
        assertEquals(81.0, BeastSpawnRules.separationRadius(4));
        assertThrows(IllegalArgumentException.class, () -> BeastSpawnRules.separationRadius(10));
    }

    /**
     * Lays a 33 by 33 dirt layer one block below at and fills the biome over it. It also places a
     * new player at its centre, since the server spawns mobs around players. Returns a 41-block
     * box around at for counting mobs.
     */
    static AABB field(ServerLevel level, BlockPos at, String biome) {
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-16, -1, -16), at.offset(16, -1, 16))) {
            level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
        }
        level.fillBiome(at.offset(-16, -1, -16), at.offset(16, 4, 16),
                ResourceKey.<Biome>create(Registries.BIOME, ResourceLocation.withDefaultNamespace(biome)));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), biome), ClientInformation.createDefault());
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return new AABB(at.getCenter(), at.getCenter()).inflate(20);
    }

    @Test
    void beastsJoinTheirHabitatsSpawnListsAndTheServerSpawnsThemThere() {
        var biomes = server.registryAccess().registryOrThrow(Registries.BIOME);
        // For every ruled type, the biomes carrying its habitat tag must be non-empty, and each
        // must list the type under the type's own mob category.
        for (EntityType<?> type : BeastSpawnRules.rules().keySet()) {
            var habitat = biomes.holders().filter(biome -> biome.is(BeastSpawnRules.habitatTag(type))).toList();
            assertFalse(habitat.isEmpty(), type + " has a habitat");
            habitat.forEach(biome -> assertTrue(biome.value().getMobSettings().getMobs(type.getCategory()).unwrap()
                    .stream().anyMatch(spawn -> spawn.type == type), type + " spawns in " + biome.key()));
        }
        ServerLevel level = server.overworld();
        AABB plains = field(level, new BlockPos(3000, 70, 0), "plains");
        AABB ocean = field(level, new BlockPos(-3000, 70, 0), "ocean");
        // Two thousand ticks give the natural spawner time to act on both fields.
        for (int tick = 0; tick < 2000; tick++) server.tickServer();
        var rats = level.getEntitiesOfClass(Mob.class, plains, mob -> true);
        assertFalse(rats.isEmpty());
        // Anything spawned on the plains field must be the rat, with the realm it would naturally
        // get at its own position.
        for (Mob rat : rats) {
            assertSame(GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(), rat.getType());
            assertEquals(BeastRealms.naturalRealm(rat.getType(), level, rat.blockPosition()), ((RealmBeast) rat).beastRealm());
        }
        // The ocean field has the same dirt and its own player, so its empty result comes from the
        // biome.
        assertTrue(level.getEntitiesOfClass(Mob.class, ocean, mob -> true).isEmpty());
    }
}
