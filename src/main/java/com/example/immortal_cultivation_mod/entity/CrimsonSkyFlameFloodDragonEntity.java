/*
 * A realm beast that spawns an escaped core entity, built from itself, on its first death on the
 * server, unless it is flagged as revived from a core. markRevivedFromCore sets the flag. The flag
 * is saved under RevivedFromCore, so a revived dragon that is reloaded still leaves no core.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The flame flood dragon. Slain, its nascent soul escapes as a core, unless this dragon already rose from one. */
public class CrimsonSkyFlameFloodDragonEntity extends RealmBeastMonster {
    /**
     * False for a new dragon, and after loading a tag that lacks the key, because getBoolean
     * returns false for a missing key.
     */
    private boolean revivedFromCore;

    public CrimsonSkyFlameFloodDragonEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public void markRevivedFromCore() {
        revivedFromCore = true;
    }

    @Override
    public void die(DamageSource source) {
        // Read before super.die, which marks the entity dead. A repeated die call therefore sees
        // dead already set and spawns no second core.
        boolean firstDeath = !isRemoved() && !dead;
        super.die(source);
        if (firstDeath && !revivedFromCore && level() instanceof ServerLevel serverLevel) {
            // Only on the server level; client copies never add the entity.
            serverLevel.addFreshEntity(new EscapedYuanyingCoreEntity(serverLevel, this));
        }
    }

    public static boolean checkDragonSpawnRules(EntityType<CrimsonSkyFlameFloodDragonEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Spawns at any light level, subject to the monster rule's difficulty and floor checks.
        return Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Must mirror the key read in readAdditionalSaveData, or revived dragons would drop cores
        // again after a reload.
        tag.putBoolean("RevivedFromCore", revivedFromCore);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        revivedFromCore = tag.getBoolean("RevivedFromCore");
    }
}
