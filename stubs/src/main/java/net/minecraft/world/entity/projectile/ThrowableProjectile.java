// Stand-in for the host (Minecraft): a thrown projectile that moves each tick, slows and falls, and hits what is in its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts at the shooter's eyes, less 0.1 blocks, as in the game. */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    /** Hits the first block or entity along this tick's movement, then moves, keeping 99% of its speed and falling 0.03 unless it has no gravity. */
    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        double nearest = Double.MAX_VALUE;
        for (Entity entity : level().getEntitiesOfClass(Entity.class, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity)) {
            var entry = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (entry.isPresent() && from.distanceToSqr(entry.get()) < nearest) {
                nearest = from.distanceToSqr(entry.get());
                hit = new EntityHitResult(entity, entry.get());
            }
        }
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        Vec3 movement = getDeltaMovement();
        setPos(position().add(movement));
        setDeltaMovement(movement.scale(0.99));
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0, -0.03, 0));
        }
    }
}
