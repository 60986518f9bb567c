package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The blood ape demon general. Its spawn rule lives in BeastSpawnRules. */
public class BloodApeDemonGeneralEntity extends RealmBeastMonster {
    public BloodApeDemonGeneralEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
