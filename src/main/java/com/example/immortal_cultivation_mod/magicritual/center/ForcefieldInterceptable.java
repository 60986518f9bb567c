package com.example.immortal_cultivation_mod.magicritual.center;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Something in flight that a ritual forcefield can stop: who sent it, how it moves, and what it costs the barrier. */
public interface ForcefieldInterceptable {
    @Nullable
    Entity forcefieldOwner();

    Vec3 forcefieldMovement();

    float forcefieldBarrierDamage();
}
