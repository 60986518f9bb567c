/*
 * Game tests check that the width of released weapon Qi projectiles follows the weapon's level,
 * its intrinsic grade and the player's saved size preference, not the amount of injected Qi or the
 * damage. Each test builds a fake player in combat with outward release on and auto-fit off. It
 * releases a shot, reads the one spawned projectile back as NBT and removes it before the next
 * release. Release costs a tenth of the weapon's Qi. The later methods only run shared test bodies
 * from other classes, under this holder and its templates.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.combat.ExternalQiSize;
import com.example.immortal_cultivation_mod.entity.NpcCombatGameTests;
import com.example.immortal_cultivation_mod.entity.WeaponQiSlashEntity;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_external_qi")
@PrefixGameTestTemplate(false)
public final class ExternalQiLevelGameTests {
    /**
     * Auto-fit is turned off so that space fitting cannot shrink the radius and hide differences
     * the tests compare. The random UUID keeps each test's player distinct.
     */
    private static FakePlayer player(final GameTestHelper test) {
        final var player = new FakePlayer(test.getLevel(), new GameProfile(
                UUID.randomUUID(), "qi-level"));
        player.setPos(test.absoluteVec(new Vec3(4.0, 3.0, 3.0)));
        QiInfusedWeapon.setOutwardQiRelease(player, true);
        QiInfusedWeapon.setOutwardQiAutoFit(player, false);
        CombatStateManager.enterCombat(player);
        return player;
    }

    /**
     * Expects exactly one projectile within 3 blocks of the player. It discards that projectile
     * after saving it, so the next release in the same test finds only its own shot.
     */
    private static CompoundTag shot(final GameTestHelper test, final FakePlayer player) {
        final var shots = test.getLevel().getEntitiesOfClass(WeaponQiSlashEntity.class,
                player.getBoundingBox().inflate(3.0));
        test.assertTrue(shots.size() == 1, "Exactly one real projectile releases");
        final var saved = new CompoundTag();
        shots.getFirst().saveWithoutId(saved);
        shots.getFirst().discard();
        return saved;
    }

    /**
     * Equips the weapon, sets its Qi and releases. After release the weapon must keep 90% of the
     * starting Qi: 100 becomes 90, and 100000 becomes 90000.
     */
    private static CompoundTag release(final GameTestHelper test, final FakePlayer player,
            final ItemStack weapon, final double qi) {
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        QiInfusedWeapon.setQi(weapon, qi);
        test.assertTrue(WeaponQiSlashEntity.release(player, 2, false),
                "Real player release succeeds");
        final var saved = shot(test, player);
        test.assertTrue(Math.abs(QiInfusedWeapon.getQi(weapon) - qi * 0.9) < 0.001,
                "Weapon-level sizing preserves ten-percent injected Qi payment");
        return saved;
    }

    /**
     * One sword is shot with 100 and with 100000 Qi. It is then promoted through tiers 1 to 7,
     * swapped for a fresh sword, and finally shot at a 50% saved size.
     */
    @GameTest(template = "fate_test")
    public static void actualReleaseSeparatesWidthFromDamageAndTracksWeaponSwap(
            final GameTestHelper test) {
        final var player = player(test);
        final var weapon = new ItemStack(Items.IRON_SWORD);
        final var low = release(test, player, weapon, 100.0);
        final var high = release(test, player, weapon, 100000.0);
        // The radius must match exactly, while damage and remaining terrain blocks must both grow
        // with Qi.
        test.assertTrue(high.getDouble("Radius") == low.getDouble("Radius")
                        && high.getFloat("Damage") > low.getFloat("Damage")
                        && high.getInt("RemainingBlocks") > low.getInt("RemainingBlocks"),
                "More Qi changes damage and terrain capacity, not weapon-level width");
        double previous = low.getDouble("Radius");
        // Each tier is set on the same stack, and every step must give a strictly larger radius
        // than the one before.
        for (int tier = 1; tier <= 7; ++tier) {
            WeaponRestrictionSystem.setTier(weapon, tier);
            final var promoted = release(test, player, weapon, 100.0);
            test.assertTrue(promoted.getDouble("Radius") > previous,
                    "Each weapon promotion enlarges actual projectile");
            previous = promoted.getDouble("Radius");
        }
        // The fresh sword has no tier set, so its radius must equal the first unpromoted shot.
        final var swapped = release(test, player, new ItemStack(Items.IRON_SWORD), 100.0);
        test.assertTrue(swapped.getDouble("Radius") == low.getDouble("Radius"),
                "Switching to a low-level weapon immediately restores its smaller width");
        // The saved percent is read at release time. With the weapon still at tier 7, 50 must give
        // exactly half of the last promoted radius.
        player.getPersistentData().putInt("ExternalQiSizePercent", 50);
        final var adjusted = release(test, player, weapon, 100.0);
        test.assertTrue(adjusted.getDouble("Radius") == previous * 0.5,
                "Saved scroll preference scales current weapon level");
        player.discard();
        test.succeed();
    }

    /**
     * Compares an iron sword with two higher weapons at 100 Qi each, then promotes the higher one
     * and tests non-finite size factors.
     */
    @GameTest(template = "fate_test")
    public static void intrinsicHigherWeaponsAndPromotionsSetStartingWidth(
            final GameTestHelper test) {
        final var player = player(test);
        final double mortal = release(test, player, new ItemStack(Items.IRON_SWORD), 100.0)
                .getDouble("Radius");
        final var foundation = new ItemStack(BuiltInRegistries.ITEM.get(
                HigherWeaponItem.id(HigherWeaponSpec.BLACK_IRON_JIAN.id)));
        final var golden = new ItemStack(BuiltInRegistries.ITEM.get(
                HigherWeaponItem.id(HigherWeaponSpec.SEVEN_STAR_SWORD.id)));
        final double foundationRadius = release(test, player, foundation, 100.0)
                .getDouble("Radius");
        final double goldenRadius = release(test, player, golden, 100.0).getDouble("Radius");
        test.assertTrue(mortal < foundationRadius && foundationRadius < goldenRadius,
                "Intrinsic Foundation and Golden Core gear retain distinct starting widths without restrictions");
        // Promotion to tier 7 must make the higher weapon's radius larger than its intrinsic
        // starting radius.
        WeaponRestrictionSystem.setTier(golden, 7);
        final var promoted = release(test, player, golden, 100.0);
        test.assertTrue(promoted.getDouble("Radius") > goldenRadius,
                "High-tier promotion overrides intrinsic starting level");
        // The foundation weapon was only released, never promoted, so its stored tier must still
        // read 0.
        test.assertTrue(WeaponRestrictionSystem.tier(foundation) == 0,
                "Sizing does not rewrite existing weapon tier");
        // A NaN factor must give a finite radius, and an infinite factor must give the same radius
        // as the promoted shot, which is taken as the default size.
        test.assertTrue(Double.isFinite(ExternalQiSize.radius(golden, Double.NaN, false,
                false, false))
                        && ExternalQiSize.radius(golden, Double.POSITIVE_INFINITY, false,
                                false, false) == promoted.getDouble("Radius"),
                "Invalid size factors fall back to a finite default");
        player.discard();
        test.succeed();
    }

    /**
     * Whip releases go through releaseWhip instead of release, so no Qi payment is checked. The
     * third argument, 8.0, is what the final check expects as MaxDistance.
     */
    @GameTest(template = "fate_test")
    public static void actualWhipWidthTracksWeaponLevelRatherThanDamage(
            final GameTestHelper test) {
        final var player = player(test);
        final var whip = new ItemStack(ModItems.WHIP.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, whip);
        // The first two float arguments are raised a hundredfold between the two shots, while the
        // third stays 8.0.
        test.assertTrue(WeaponQiSlashEntity.releaseWhip(player, 10.0F, 5.0F, 8.0),
                "Low-damage whip releases");
        final var low = shot(test, player);
        test.assertTrue(WeaponQiSlashEntity.releaseWhip(player, 1000.0F, 500.0F, 8.0),
                "High-damage whip releases");
        final var high = shot(test, player);
        test.assertTrue(high.getDouble("Radius") == low.getDouble("Radius"),
                "Whip damage does not enlarge its width");
        // Promoting to tier 4 and repeating the low-argument shot isolates the effect of weapon
        // level.
        WeaponRestrictionSystem.setTier(whip, 4);
        test.assertTrue(WeaponQiSlashEntity.releaseWhip(player, 10.0F, 5.0F, 8.0),
                "Promoted whip releases");
        final var promoted = shot(test, player);
        // The whip shot must keep the same damage and an 8-block range with terrain breaking off;
        // only its radius may grow.
        test.assertTrue(promoted.getDouble("Radius") > low.getDouble("Radius")
                        && promoted.getFloat("Damage") == low.getFloat("Damage")
                        && promoted.getDouble("MaxDistance") == 8.0
                        && !promoted.getBoolean("BlockBreaking"),
                "Whip promotion changes width while retaining damage, range, and no terrain destruction");
        player.discard();
        test.succeed();
    }

    /**
     * Each method from here on runs a test body from another class, so it also runs inside this
     * holder's batch; the template name is used as given, with no class prefix.
     */
    @GameTest(template = "fate_test")
    public static void widthCapsAndGeometry(final GameTestHelper test) {
        WeaponQiGameTests.externalQiWidthGrowsWithWeaponLevelAndStaysBounded(test);
    }

    @GameTest(template = "fate_test")
    public static void sharedInjectionAndOverflow(final GameTestHelper test) {
        WeaponQiGameTests.oldAndNewWeaponsShareInjectionAutoChannelAndOverflow(test);
    }

    @GameTest(template = "fate_test")
    public static void unchangedQiConversion(final GameTestHelper test) {
        WeaponQiGameTests.newWeaponsShowQiAndUseHundredToFiveConversion(test);
    }

    @GameTest(template = "fate_test")
    public static void immediateCollision(final GameTestHelper test) {
        WeaponQiGameTests.playerExternalQiCollidesImmediately(test);
    }

    @GameTest(template = "fate_test")
    public static void heavyAttackTerrainGate(final GameTestHelper test) {
        WeaponQiGameTests.externalQiBreaksTerrainOnlyForEnabledHeavyAttacks(test);
    }

    /**
     * NPC and space-fit checks need the NPC arena structure, not the fate_test template.
     */
    @GameTest(template = "npc_combat_arena")
    public static void npcWidthAndCollision(final GameTestHelper test) {
        NpcCombatGameTests.realNpcSlashUsesWeaponLevelCollisionRadius(test);
    }

    @GameTest(template = "npc_combat_arena")
    public static void enclosureFitting(final GameTestHelper test) {
        ExternalQiSpaceFitGameTests.spaceFitDetectsEnclosuresButNotOutdoorGround(test);
    }

    @GameTest(template = "npc_combat_arena")
    public static void fittingPreservesCostDamageAndPersistence(final GameTestHelper test) {
        ExternalQiSpaceFitGameTests.fittedReleaseKeepsDamageCostAndSavedSize(test);
    }
}
