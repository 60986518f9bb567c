/*
 * A realm beast that uses the plain mob spawn rule instead of the monster rules the other beasts
 * call.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A placid silkworm: it needs only a floor to rest on, in any difficulty. */
public class AzureSpiritSilkwormEntity extends RealmBeastMonster {
    public AzureSpiritSilkwormEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Mob.checkMobSpawnRules weighs neither light level nor peaceful difficulty; it checks only
     * that the block below allows spawning.
     */
    public static boolean checkAzureSpawnRules(EntityType<AzureSpiritSilkwormEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        return Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }
}
