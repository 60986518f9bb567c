package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The crimson scale flame lizard. Its spawn rule lives in BeastSpawnRules. */
public class CrimsonScaleFlameLizardEntity extends RealmBeastMonster {
    public CrimsonScaleFlameLizardEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
