/*
 * A flame projectile that starts along the shooter's look direction and hands its first block or
 * entity hit to FlameTerrainDestruction with a fixed radius. On the server it then removes itself;
 * a shot that hits nothing is discarded after a fixed lifetime.
 */
package com.example.immortal_cultivation_mod.flame;

import com.example.immortal_cultivation_mod.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A loosed flame: flies straight, and where it strikes a block or a creature it burns out a crater. */
public class FlameShotEntity extends ThrowableProjectile {
    /**
     * Counted in ticks; at the game's 20 ticks per second this is five seconds.
     */
    private static final int LIFETIME = 100;
    private static final float RADIUS = 4.0F;
    /**
     * Scales the unit look vector, so a shot starts at 1.6 blocks per tick in the direction the
     * shooter faces.
     */
    private static final double SPEED = 1.6;
    private FlameKind kind = FlameKind.MORTAL;

    /**
     * Used by the entity type's factory; the kind keeps its MORTAL default here.
     */
    public FlameShotEntity(EntityType<? extends FlameShotEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /** Leaves the shooter's eyes the way it looks. */
    public FlameShotEntity(Level level, LivingEntity shooter, FlameKind kind) {
        super(ModEntities.FLAME_SHOT.get(), shooter, level);
        setNoGravity(true);
        this.kind = kind;
        setDeltaMovement(shooter.getLookAngle().scale(SPEED));
    }

    public FlameKind kind() {
        return kind;
    }

    @Override
    public void tick() {
        super.tick();
        // A shot that strikes nothing burns out.
        if (!isRemoved() && tickCount >= LIFETIME) {
            discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        impact(result.getLocation());
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        impact(result.getLocation());
    }

    private void impact(Vec3 at) {
        // The removed check stops a second crater if both hit callbacks run before the shot is
        // gone; clients skip the destruction but still discard.
        if (!isRemoved() && level() instanceof ServerLevel server) {
            FlameTerrainDestruction.destroy(server, getOwner(), this, at, RADIUS);
        }
        discard();
    }
}
