/*
 * Carries a chat message from one player to another as a visible projectile, in two server-side
 * phases. The spawn method launches it from the sender's eyes. In phase 0 it flies straight out
 * until it is 20 blocks away or 30 ticks have passed. Then reappearNearTarget teleports it 20
 * blocks from the recipient, on the side facing the launch point, and sets phase 1. In phase 1,
 * guideToRecipient re-aims it every tick until it is close enough to deliver. Every ending
 * discards the entity: delivery, a block hit, a missing recipient or the 160-tick cap, and tick
 * returns right after so nothing runs twice. The recipient is kept as a synced UUID and looked up
 * again on each use, while phase state and message text live in server fields that are written to
 * save data.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.magicritual.center.ForcefieldInterceptable;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Messenger talisman: flies outward from the sender, vanishes, then reappears
 * near the recipient and homes in to deliver the message.
 */
public final class TalismanMessageEntity extends ThrowableItemProjectile implements ForcefieldInterceptable {
    /**
     * Recipient UUID. It stays empty until spawn or load sets it, and an empty value makes target
     * return null.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET = SynchedEntityData.defineId(
            TalismanMessageEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Chooses which talisman item getDefaultItem returns, and is saved under LongRange.
     */
    private static final EntityDataAccessor<Boolean> DATA_LONG_RANGE = SynchedEntityData.defineId(
            TalismanMessageEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Used both as the outward flight length before vanishing and as the distance from the
     * recipient at which the courier reappears.
     */
    private static final double VANISH_DISTANCE = 20.0;
    /**
     * Speed in blocks per tick in both phases. Since 20 / 1.55 is about 13, the outward flight
     * normally lasts about 13 ticks.
     */
    private static final double FLIGHT_SPEED = 1.55;
    private Vec3 origin = Vec3.ZERO;
    private Vec3 outwardEnd = Vec3.ZERO;
    /**
     * 0 while flying out from the sender, 1 after reappearing near the recipient.
     */
    private int phase;
    /**
     * Ticks since the current phase began. Only the 30-tick limit in phase 0 reads it.
     */
    private int phaseTicks;
    private String message = "";
    private String senderName = "";

    public TalismanMessageEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noCulling = true;
    }

    private TalismanMessageEntity(Level level, LivingEntity owner) {
        super(ModEntities.TALISMAN_MESSAGE.get(), owner, level);
        setNoGravity(true);
        noCulling = true;
    }

    /**
     * Server-side launch. The message and the sender name are captured at this moment, and the
     * return value tells whether the level accepted the new entity.
     */
    public static boolean spawn(ServerLevel level, ServerPlayer sender, ServerPlayer target, String message,
            boolean longRange) {
        TalismanMessageEntity courier = new TalismanMessageEntity(level, sender);
        Vec3 look = sender.getLookAngle().normalize();
        // Starts 0.65 blocks ahead of the eyes. The same unit look vector sets the start point,
        // the vanish point and the initial velocity.
        Vec3 start = sender.getEyePosition().add(look.scale(0.65));
        courier.setPos(start.x, start.y, start.z);
        courier.origin = start;
        courier.outwardEnd = start.add(look.scale(VANISH_DISTANCE));
        courier.entityData.set(DATA_TARGET, Optional.of(target.getUUID()));
        courier.entityData.set(DATA_LONG_RANGE, longRange);
        courier.message = message;
        courier.senderName = sender.getGameProfile().getName();
        courier.setDeltaMovement(look.scale(FLIGHT_SPEED));
        return level.addFreshEntity(courier);
    }

    @Override
    protected Item getDefaultItem() {
        return longRange() ? ModItems.QIANLI_CHUANXUN_TALISMAN.get() : ModItems.CHUANYIN_TALISMAN.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TARGET, Optional.empty());
        builder.define(DATA_LONG_RANGE, false);
    }

    @Override
    public void tick() {
        // Gravity is switched off again on every tick, not only in the constructors and on load.
        setNoGravity(true);
        if (!level().isClientSide) {
            phaseTicks++;
            // The 30-tick limit ends phase 0 even if the courier never gets 20 blocks from its
            // origin.
            if (phase == 0 && (position().distanceToSqr(origin) >= VANISH_DISTANCE * VANISH_DISTANCE
                    || phaseTicks >= 30)) {
                reappearNearTarget();
            } else if (phase == 1) {
                guideToRecipient();
            }
            // A courier that delivered or failed above is done: it must not fail again at the cap,
            // nor hit (and deliver) again.
            if (isRemoved()) return;
            // tickCount measures the courier's whole life, not one phase, so both phases together
            // get about 160 ticks before the sender is told the recipient is unreachable.
            if (tickCount > 160) {
                fail("message.immortal_cultivation_mod.talisman_message.unreachable");
                return;
            }
        }
        // Movement and collision run in super.tick after the server has set this tick's velocity,
        // so a new heading applies on the same tick.
        super.tick();
        // On clients, every second tick leaves a particle drifting backwards at 3.5% of the
        // current velocity, which forms a trail.
        if (level().isClientSide && (tickCount & 1) == 0) {
            level().addParticle(ParticleTypes.END_ROD, getX(), getY(), getZ(),
                    -getDeltaMovement().x * 0.035, -getDeltaMovement().y * 0.035, -getDeltaMovement().z * 0.035);
        }
    }

    private void reappearNearTarget() {
        ServerLevel level = (ServerLevel) level();
        ServerPlayer target = target(level);
        // A recipient who is no longer in the player list, or in this courier's level, or who is
        // dead, ends the flight.
        if (target == null || !target.isAlive()) {
            fail("message.immortal_cultivation_mod.talisman_message.other_dimension");
            return;
        }
        level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 12, 0.18, 0.18, 0.18, 0.025);
        // Aims at 55% of the recipient's height. Homing and the delivery particles use the same
        // point.
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() * 0.55, 0);
        // The entry side faces the launch point. For example, an origin 100 blocks east of the
        // recipient gives an entry point 20 blocks east of the aim point, moving west at 1.55 per
        // tick.
        Vec3 approach = origin.subtract(targetCenter);
        // When the origin is within 0.1 blocks of the aim point, the difference is too short to
        // normalize, so the recipient's reversed look direction is used and the entry lands behind
        // them.
        if (approach.lengthSqr() < 0.01) approach = target.getLookAngle().scale(-1);
        Vec3 entry = targetCenter.add(approach.normalize().scale(VANISH_DISTANCE));
        setPos(entry.x, entry.y, entry.z);
        setDeltaMovement(targetCenter.subtract(entry).normalize().scale(FLIGHT_SPEED));
        phase = 1;
        phaseTicks = 0;
        level.sendParticles(ParticleTypes.END_ROD, entry.x, entry.y, entry.z, 12, 0.18, 0.18, 0.18, 0.025);
    }

    private void guideToRecipient() {
        ServerLevel level = (ServerLevel) level();
        ServerPlayer target = target(level);
        if (target == null || !target.isAlive()) {
            fail("message.immortal_cultivation_mod.talisman_message.other_dimension");
            return;
        }
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() * 0.55, 0);
        Vec3 delta = targetCenter.subtract(position());
        // 2.1025 is 1.45 squared, so delivery happens within 1.45 blocks of the aim point even if
        // the courier never collides with the player.
        if (delta.lengthSqr() <= 2.1025) {
            deliver(target);
            return;
        }
        // Re-aimed every tick toward the recipient's current position, so a recipient who moves is
        // followed at constant speed.
        setDeltaMovement(delta.normalize().scale(FLIGHT_SPEED));
    }

    private void deliver(ServerPlayer target) {
        target.sendSystemMessage(Component.translatable(
                "message.immortal_cultivation_mod.talisman_message.received", senderName, message));
        // The sender gets the action-bar confirmation only if the owner still resolves to a server
        // player.
        if (getOwner() instanceof ServerPlayer sender) {
            sender.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.talisman_message.delivered", target.getGameProfile()
                            .getName()), true);
        }
        ((ServerLevel) level()).sendParticles(ParticleTypes.END_ROD, target.getX(),
                target.getY() + target.getBbHeight() * 0.55, target.getZ(),
                20, 0.38, 0.55, 0.38, 0.025);
        discard();
    }

    private void fail(String reason) {
        if (getOwner() instanceof ServerPlayer sender) {
            sender.displayClientMessage(Component.translatable(reason), true);
        }
        discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide) return;
        // Only a hit on the resolved recipient delivers the message; a hit on any other entity
        // does nothing in this method.
        if (result.getEntity() == target((ServerLevel) level())) deliver((ServerPlayer) result.getEntity());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Any block hit on the server ends the courier with the blocked notice, in either phase.
        if (!level().isClientSide) fail("message.immortal_cultivation_mod.talisman_message.blocked");
    }

    @Nullable
    private ServerPlayer target(ServerLevel level) {
        // The recipient is looked up by UUID in the server player list on every call rather than
        // being held as a reference, and only counts while in the courier's own level.
        return entityData.get(DATA_TARGET).map(level.getServer().getPlayerList()::getPlayer)
                .filter(player -> player.level() == level).orElse(null);
    }

    /**
     * Returns false while entityData is still null, so getDefaultItem falls back to the
     * short-range talisman in that case.
     */
    public boolean longRange() { return entityData != null && entityData.get(DATA_LONG_RANGE); }
    @Override public Entity forcefieldOwner() { return getOwner(); }
    @Override public Vec3 forcefieldMovement() { return getDeltaMovement(); }
    /**
     * Barrier damage is fixed at 1, whatever the range or phase.
     */
    @Override public float forcefieldBarrierDamage() { return 1.0f; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Target is written only when it is present. On load, a missing key becomes empty again.
        entityData.get(DATA_TARGET).ifPresent(id -> tag.putUUID("Target", id));
        tag.putBoolean("LongRange", longRange());
        tag.putDouble("OriginX", origin.x); tag.putDouble("OriginY", origin.y);
        tag.putDouble("OriginZ", origin.z);
        tag.putDouble("EndX", outwardEnd.x); tag.putDouble("EndY", outwardEnd.y);
        tag.putDouble("EndZ", outwardEnd.z);
        tag.putInt("Phase", phase); tag.putInt("PhaseTicks", phaseTicks);
        tag.putString("Message", message); tag.putString("SenderName", senderName);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A courier loaded without a Target fails with the other_dimension notice the next time it
        // looks up its recipient.
        entityData.set(DATA_TARGET, tag.hasUUID("Target") ? Optional.of(tag.getUUID("Target")) : Optional.empty());
        entityData.set(DATA_LONG_RANGE, tag.getBoolean("LongRange"));
        origin = new Vec3(tag.getDouble("OriginX"), tag.getDouble("OriginY"), tag.getDouble("OriginZ"));
        outwardEnd = new Vec3(tag.getDouble("EndX"), tag.getDouble("EndY"), tag.getDouble("EndZ"));
        phase = tag.getInt("Phase"); phaseTicks = tag.getInt("PhaseTicks");
        message = tag.getString("Message"); senderName = tag.getString("SenderName");
        setNoGravity(true); noCulling = true;
    }
}
