/*
 * A pathfinding companion, outside the realm beast family, whose seal count is kept in synced
 * entity data so clients see the same number as the server.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The xuanjin zheng companion: not a wild beast; its strength follows how many of its seals are broken. */
public class XuanjinZhengEntity extends PathfinderMob {
    /**
     * The id is tied to this class. It must be given a default in defineSynchedData before seal()
     * can read it.
     */
    private static final EntityDataAccessor<Integer> SEAL = SynchedEntityData.defineId(XuanjinZhengEntity.class, EntityDataSerializers.INT);

    public XuanjinZhengEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0, so a freshly made companion reports no seals broken.
        builder.define(SEAL, 0);
    }

    /**
     * Reads the synced value, which is the same on server and client once the data has synced.
     */
    public int seal() {
        return entityData.get(SEAL);
    }
}
