/*
 * A realm beast whose tier and realm name both come from its beastRealm value. realmTier indexes
 * PhantomVeilFoxTier with realm minus 2, so realm 2 gives ZHUJI and realm 4 gives YUANYING.
 * cultivationRealm reads the same realm number from CultivationLevels.REALMS.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A fox spirit whose whole stat block follows its realm tier. */
public class PhantomVeilFoxEntity extends RealmBeastMonster {
    public PhantomVeilFoxEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public PhantomVeilFoxTier realmTier() {
        // Holds only for realms 2 to 4; any other realm falls outside the three tiers and the
        // array lookup throws.
        return PhantomVeilFoxTier.values()[beastRealm() - 2];
    }

    /** The realm name the fox cultivates at, as CultivationLevels names it. */
    public String cultivationRealm() {
        // Indexed by the raw realm number, so unlike realmTier it needs no offset.
        return CultivationLevels.REALMS.get(beastRealm());
    }

    /**
     * Uses the light-agnostic monster rule; spawning does not look at the fox's realm.
     */
    public static boolean checkSpawnRules(EntityType<PhantomVeilFoxEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        return Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }
}
