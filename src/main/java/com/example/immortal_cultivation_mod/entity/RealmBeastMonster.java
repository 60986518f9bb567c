/*
 * Gives its monster subclasses a realm level that is synced to clients, stored in save data and
 * chosen when they spawn. The realm lives in one synced integer whose default of -1 means it was
 * never set, and in that case beastRealm falls back to the base realm for the entity type. Every
 * write goes through setBeastRealm, which clamps the value for the type and reapplies attributes
 * in the same step. Spawning, loading and the displayed name all read or write the realm through
 * these two methods.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** 带境界的怪物的共同基底。 */
public abstract class RealmBeastMonster extends Monster implements RealmBeast {
    /**
     * Synced slot for the chosen realm. Its default of -1 is the unset marker that beastRealm
     * checks for.
     */
    private static final EntityDataAccessor<Integer> REALM = SynchedEntityData
            .defineId(RealmBeastMonster.class, EntityDataSerializers.INT);

    protected RealmBeastMonster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(REALM, -1);
    }

    @Override
    public int beastRealm() {
        int saved = entityData.get(REALM);
        // Any negative stored value counts as unset, so the type's base realm is reported until
        // setBeastRealm runs.
        return saved < 0 ? BeastRealms.baseRealm(getType()) : saved;
    }

    @Override
    public void setBeastRealm(int realm) {
        entityData.set(REALM, BeastRealms.clamp(getType(), realm));
        BeastRealms.applyAttributes(this);
        // Only the fox subclass ties its experience reward to its realm tier; other subclasses
        // keep whatever xpReward they already had.
        if (this instanceof PhantomVeilFoxEntity fox) xpReward = fox.realmTier().experienceReward();
    }

    @Override public net.minecraft.network.chat.Component getName() {
        // The prefix is built from the current realm on each call, so a later change to the realm
        // shows up in the name at once.
        return BeastRealms.prefix(beastRealm(), super.getName());
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData group) {
        group = super.finalizeSpawn(level, difficulty, reason, group);
        // Natural spawns derive the realm from the level and the block position, while any other
        // spawn reason draws a random realm. Both results go through setBeastRealm.
        setBeastRealm(BeastSpawnRules.isNatural(reason)
                ? BeastRealms.naturalRealm(getType(), level, blockPosition())
                : BeastRealms.randomRealm(getType(), getRandom()));
        return group;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("BeastRealm", beastRealm());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading also goes through setBeastRealm, so the saved realm is clamped and the
        // attributes are reapplied exactly as they are at spawn.
        setBeastRealm(BeastRealms.savedRealm(getType(), tag));
    }
}
