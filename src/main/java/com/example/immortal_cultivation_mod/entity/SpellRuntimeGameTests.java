/*
 * Runs in-world game tests of spell behaviour. One test fires a lingzhi bullet at a stationary cow
 * and checks that the cow loses health and the projectile is removed. The other two tests hand
 * their helper to the ribbon path and ribbon detail checks in SpellRibbonGameTests. All three use
 * the "fate_test" structure template, which is named without a class prefix.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.effect.SpellRibbonGameTests;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_spell_runtime")
@PrefixGameTestTemplate(false)
public final class SpellRuntimeGameTests {
    private SpellRuntimeGameTests() {}

    @GameTest(template = "fate_test", timeoutTicks = 40)
    public static void lingzhiBulletDamagesTargetAndFinishesImpact(GameTestHelper h) {
        // The cow is frozen, with no AI and no gravity, so it stays at relative position (3,4,3)
        // and the projectile's path to it is predictable.
        Cow target = EntityType.COW.create(h.getLevel());
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setPos(h.absoluteVec(new Vec3(3, 4, 3)));
        h.getLevel().addFreshEntity(target);
        float initialHealth = target.getHealth();

        LingzhiBulletProjectileEntity projectile = new LingzhiBulletProjectileEntity(
                ModEntities.LINGZHI_BULLET_PROJECTILE.get(), h.getLevel());
        // The projectile starts 2 blocks toward -x and 0.5 blocks higher than the cow, moving +1
        // block per tick, so it reaches the cow within a few ticks. The check at tick 8 leaves
        // margin inside the 40-tick timeout.
        projectile.setPos(target.position().add(-2, 0.5, 0));
        projectile.setDeltaMovement(1, 0, 0);
        h.getLevel().addFreshEntity(projectile);

        h.runAfterDelay(8, () -> {
            h.assertTrue(target.getHealth() < initialHealth,
                    "Lingzhi impact must load SpellDamageHelper and damage target");
            // Removal shows that the impact code ran to its end, not only that damage was dealt.
            h.assertTrue(projectile.isRemoved(), "Impact must finish its ribbon payload and discard projectile");
            h.succeed();
        });
    }

    @GameTest(template = "fate_test")
    public static void allSpellRibbonPathsLoadAndAnimate(GameTestHelper h) {
        // Delegates to the ribbon test body, so the same checks also run under this holder's
        // namespace.
        SpellRibbonGameTests.allRequestedSpellsHaveDistinctBoundedAnimatedPaths(h);
    }

    @GameTest(template = "fate_test")
    public static void allSpellRibbonDetailsLoadAndStayFinite(GameTestHelper h) {
        SpellRibbonGameTests.detailedSpellSurfacesAndSparksStayFinite(h);
    }
}
