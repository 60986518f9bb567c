/*
 * A realm beast that spawns under the monster rules at any light level.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The kongming beetle. */
public class KongmingBeetleEntity extends RealmBeastMonster {
    public KongmingBeetleEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Ignores light, so dark and daylit spots qualify alike; the difficulty and floor checks of
     * Monster still apply.
     */
    public static boolean checkKongmingSpawnRules(EntityType<KongmingBeetleEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        return Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }
}
