/*
 * Scales how much terrain a beast destroys while moving, based on a destructive realm derived from
 * its concrete entity type. destructiveRealm picks the realm, blockLimit turns it into a block
 * budget, and the three public break methods each build a search box plus a shape predicate. All
 * three funnel into breakBlocks, which applies the shared guards and hands the work to
 * SpellDestruction.area. Realms of 3 and up get wider shapes, larger budgets and a higher hardness
 * floor; lower realms pass their inputs through unchanged.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.companion.XuanjinRules;
import com.example.immortal_cultivation_mod.config.BlockBreakingSettings;
import com.example.immortal_cultivation_mod.spell.SpellDestruction;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Applies volume scaling and realm authority to the existing movement destruction. */
public final class BeastMoveBlockBreaker {
    private BeastMoveBlockBreaker() {
    }

    /**
     * The first matching type test wins, so a RealmBeast always reports its own beastRealm even if
     * a later branch would also match. A result of 0 means no scaling anywhere in this class.
     */
    public static int destructiveRealm(Mob mob) {
        if (mob instanceof RealmBeast beast) {
            return beast.beastRealm();
        }
        if (mob instanceof CrimsonSkyFlameFloodDragonEntity
                || mob instanceof BloodApeDemonGeneralEntity) {
            return 4;
        }
        if (mob instanceof PhantomVeilFoxEntity fox) {
            return CultivationLevels.getRealmIndex(fox.cultivationRealm());
        }
        if (mob instanceof XuanjinZhengEntity zheng) {
            int stage = XuanjinRules.stage(zheng.seal()).realmStage();
            // Maps the seal's realm stage to 2, 3 or 4; for example, stage 8 gives 3 and stage 10
            // gives 4.
            return stage >= 10 ? 4 : stage >= 7 ? 3 : 2;
        }
        // Because && binds tighter than ||, every lizard qualifies, but a bestiary beast qualifies
        // only when its kind is the fire owl.
        if (mob instanceof CrimsonScaleFlameLizardEntity
                || mob instanceof CultivationBestiaryBeastEntity beast
                && beast.kind() == BestiaryBeastKind.EMBER_FEATHER_FIRE_OWL) {
            return 3;
        }
        return 0;
    }

    /**
     * Realm 3 multiplies the budget by 64 with a cap of 8192, and realm 4 multiplies by 96 with a
     * cap of 16384. For example, 100 blocks at realm 4 gives 9600, and 200 at realm 3 gives 12800,
     * which is capped to 8192. The long arithmetic keeps the product from overflowing before the
     * cap applies, and a negative input becomes 0.
     */
    public static int blockLimit(Mob mob, int maximumBlocks) {
        int realm = destructiveRealm(mob);
        return realm >= 3
                ? (int) Math.min(realm >= 4 ? 16_384L : 8_192L,
                Math.max(0L, maximumBlocks) * (realm >= 4 ? 96 : 64))
                : maximumBlocks;
    }

    public static int breakSphere(ServerLevel level, Mob mob, Vec3 center, double horizontal,
                                  double vertical, int maximumBlocks, float hardnessLimit) {
        if (horizontal <= 0 || vertical <= 0 || maximumBlocks <= 0 || hardnessLimit < 0) {
            return 0;
        }
        int realm = destructiveRealm(mob);
        double exactHorizontal = realm >= 3
                ? Math.min(20.0D, horizontal * (realm >= 4 ? 3.0D : 2.5D))
                : horizontal;
        double exactVertical = realm >= 3
                ? Math.min(10.0D, vertical * (realm >= 4 ? 3 : 2))
                : vertical;
        int allowedBlocks = blockLimit(mob, maximumBlocks);
        if (realm >= 3) {
            // 4.2 is close to 4π/3, so this approximates the ellipsoid's volume. For example,
            // realm 4 with horizontal 4 and vertical 2 gives radii 12 and 6 and ceil(3628.8) =
            // 3629 blocks. The budget is raised to at least that volume, still under the realm
            // cap.
            int ellipsoidVolume = (int) Math.ceil(4.2D
                    * exactHorizontal * exactHorizontal * exactVertical);
            allowedBlocks = Math.min(realm >= 4 ? 16_384 : 8_192,
                    Math.max(allowedBlocks, ellipsoidVolume));
        }
        // One seed is drawn per call, so the fracture test sees the same seed for every position
        // in this blast.
        long seed = level.random.nextLong();
        AABB releaseBox = new AABB(center, center).inflate(exactHorizontal, exactVertical, exactHorizontal);
        return breakBlocks(level, mob, releaseBox,
                realm >= 3 ? mob.getBoundingBox().getCenter() : center,
                allowedBlocks, realm >= 3 ? Math.max(hardnessLimit, realm >= 4 ? 50.0F : 12.0F) : hardnessLimit,
                pos -> SpellDestruction.fractured(pos, center, exactHorizontal, exactVertical, seed));
    }

    public static int breakBox(ServerLevel level, Mob mob, AABB box, Vec3 damageCenter,
                               int maximumBlocks, float hardnessLimit) {
        // High realms turn the box into an ellipsoid at the box centre, using half the wider
        // horizontal side and a vertical radius of at least 2. For example, a 6×2×4 box gives
        // radii 3 and 2.
        if (destructiveRealm(mob) >= 3) {
            return breakSphere(level, mob, box.getCenter(), Math.max(box.getXsize(), box.getZsize()) * 0.5D,
                    Math.max(2.0D, box.getYsize() * 0.5D), maximumBlocks, hardnessLimit);
        }
        return breakBlocks(level, mob, box, damageCenter, maximumBlocks, hardnessLimit, pos -> true);
    }

    public static int breakBreath(ServerLevel level, Mob mob, Vec3 origin, Vec3 direction, double length) {
        // A near-zero direction cannot be normalized, so it breaks nothing.
        if (length <= 0 || direction.lengthSqr() < 1.0E-6D) {
            return 0;
        }
        Vec3 heading = direction.normalize();
        Vec3 end = origin.add(heading.scale(length));
        // Width peaks at 2.2 + 1 + 0.25 = 3.45, so inflating by 3.5 keeps every accepted position
        // inside the box. Breath ignores realm and always uses 8192 blocks and hardness 50.
        return breakBlocks(level, mob, new AABB(origin, end).inflate(3.5D), origin, 8192, 50.0F, pos -> {
            Vec3 offset = Vec3.atCenterOf(pos).subtract(origin);
            double forward = offset.dot(heading);
            if (forward < 0 || forward > length) {
                return false;
            }
            // The beam widens and undulates along its length.
            double width = 2.2D + forward / length + 0.25D * Math.sin(forward * 0.9D);
            Vec3 crossSection = offset.subtract(heading.scale(forward));
            return crossSection.lengthSqr() <= width * width;
        });
    }

    private static int breakBlocks(ServerLevel level, Mob mob, AABB box, Vec3 source,
                                   int maximumBlocks, float hardnessLimit, Predicate<BlockPos> shape) {
        // Dead mobs, or worlds with mob griefing off, break nothing.
        if (maximumBlocks <= 0 || hardnessLimit < 0 || !mob.isAlive()
                || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return 0;
        }
        // Only blocks in loaded chunks are touched, and a block holding a fluid other than water
        // is skipped.
        return BlockBreakingSettings.withSource(BlockBreakingSettings.Category.COMPANIONS, mob,
                () -> SpellDestruction.area(level, mob, box, source, maximumBlocks, hardnessLimit,
                pos -> shape.test(pos) && level.hasChunkAt(pos)
                        && (level.getBlockState(pos).getFluidState().isEmpty()
                        || level.getBlockState(pos).getFluidState().is(FluidTags.WATER)),
                null));
    }
}
