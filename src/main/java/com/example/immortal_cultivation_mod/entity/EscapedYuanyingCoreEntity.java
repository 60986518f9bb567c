/*
 * A floating soul core that a Crimson Sky Flame Flood Dragon leaves behind; it either revives the
 * dragon or can be captured. The dragon-based constructor places it at 70% of the dragon's height,
 * copies the dragon's realm, and sets max health to a fifth of the dragon's. It also records where
 * the dragon stood. Each server tick it drifts with damped, capped motion, draws a particle sphere
 * and counts down revivalTicks. At zero it spawns a new dragon at the recorded spot with 20%
 * health and removes itself. Using a glass bottle or spirit storage crystal on it first turns it
 * into a realm-tagged Yuanying yaodan and removes it, which cancels the revival. The realm,
 * countdown and revival spot are saved and restored with the entity.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EscapedYuanyingCoreEntity extends PathfinderMob {
    /**
     * Held in synced entity data rather than a plain field, so clients read the same realm that
     * getName prefixes.
     */
    private static final EntityDataAccessor<Integer> CORE_REALM = SynchedEntityData
            .defineId(EscapedYuanyingCoreEntity.class, EntityDataSerializers.INT);
    /**
     * At 20 ticks per second, 200 ticks is ten seconds. CORE_HEALTH is only the attribute default;
     * the dragon constructor overrides it.
     */
    public static final int ESCAPE_TICKS = 200; public static final float CORE_HEALTH = 3600.0F;

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(CORE_REALM, 4); }
    public int coreRealm() { return entityData.get(CORE_REALM); }

    @Override public Component getName() { return BeastRealms.prefix(coreRealm(), super.getName()); }

    /**
     * Counts down once per server tick; the revival fields hold the dragon's last position and
     * yaw.
     */
    private int revivalTicks = ESCAPE_TICKS; private UUID originalDragon;
    private double revivalX, revivalY, revivalZ; private float revivalYaw;

    public UUID originalDragon() { return originalDragon; }

    /**
     * Constructor for the entity type factory, also used on load; the core floats, never despawns
     * and drops no experience.
     */
    public EscapedYuanyingCoreEntity(EntityType<? extends EscapedYuanyingCoreEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    public EscapedYuanyingCoreEntity(ServerLevel level, CrimsonSkyFlameFloodDragonEntity dragon) {
        this(ModEntities.ESCAPED_YUANYING_CORE.get(), level);
        // A dragon at y 70 with height 4 puts the core at y 72.8.
        setPos(dragon.getX(), dragon.getY() + dragon.getBbHeight() * 0.7D, dragon.getZ());
        entityData.set(CORE_REALM, dragon.beastRealm());
        // Max health is set before health, so the core starts full; a 500 max health dragon gives
        // a 100 health core.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(dragon.getMaxHealth() * 0.20D);
        this.setHealth(getMaxHealth());
        this.originalDragon = dragon.getUUID();
        revivalX = dragon.getX(); revivalY = dragon.getY(); revivalZ = dragon.getZ();
        revivalYaw = dragon.getYRot();
        // Starts with a random horizontal push of up to 0.11 per axis and a lift of 0.16.
        this.setDeltaMovement((random.nextDouble() - 0.5D) * 0.22D, 0.16D,
                (random.nextDouble() - 0.5D) * 0.22D);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, CORE_HEALTH).add(Attributes.ARMOR, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D).add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    @Override protected void registerGoals() {}

    @Override public void tick() {
        super.tick();
        // Reapplied every tick so the core keeps floating even if the flag is cleared elsewhere.
        setNoGravity(true);
        if (level().isClientSide || !isAlive()) return;
        Vec3 velocity = getDeltaMovement();
        double phase = tickCount * 0.17D;
        // Velocity keeps 97% of itself each tick plus a small circular wobble. For the first 35
        // ticks a steady 0.004 lift is added; after that a slow vertical sine takes over.
        velocity = velocity.scale(0.97D).add(Math.cos(phase) * 0.006D,
                tickCount < 35 ? 0.004D : Math.sin(phase * 0.5D) * 0.002D, Math.sin(phase) * 0.006D);
        // Caps speed at the square root of 0.08, about 0.283 blocks per tick.
        if (velocity.lengthSqr() > 0.08D) velocity = velocity.normalize().scale(Math.sqrt(0.08D));
        setDeltaMovement(velocity); move(MoverType.SELF, velocity);
        if (level() instanceof ServerLevel serverLevel) {
            emitParticleSphere(serverLevel);
            // Pre-decrement: starting at 200, the revival fires on the 200th server tick.
            if (--revivalTicks <= 0) reviveDragon(serverLevel);
        }
    }

    private void emitParticleSphere(ServerLevel level) {
        double centerY = getY() + getBbHeight() * 0.5D, phase = tickCount * 0.24D;
        final int points = 18;
        for (int index = 0; index < points; index++) {
            // Eighteen points spread evenly in height over a sphere of radius 0.68. Each point's
            // longitude steps by a fixed angle and rotates with tickCount. Points 0, 6 and 12 emit
            // lava and the rest emit flame.
            double latitude = Math.asin(-1.0D + 2.0D * (index + 0.5D) / points);
            double longitude = phase + index * 2.399963229728653D, radius = 0.68D;
            double horizontal = Math.cos(latitude) * radius;
            double x = getX() + Math.cos(longitude) * horizontal, y = centerY + Math.sin(latitude) * radius;
            double z = getZ() + Math.sin(longitude) * horizontal;
            level.sendParticles(index % 6 == 0 ? ParticleTypes.LAVA : ParticleTypes.FLAME,
                    x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
        level.sendParticles(ParticleTypes.END_ROD, getX(), centerY, getZ(), 3, 0.18D, 0.18D, 0.18D, 0.01D);
    }

    private void reviveDragon(ServerLevel level) {
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(level);
        // If the dragon cannot be created, the core still discards itself, so nothing revives.
        if (dragon != null) {
            dragon.moveTo(revivalX, revivalY, revivalZ, revivalYaw, 0.0F);
            dragon.setBeastRealm(coreRealm());
            dragon.setHealth(dragon.getMaxHealth() * 0.20F); dragon.markRevivedFromCore();
            // Targets the nearest player within 48 blocks, which may be none.
            dragon.setTarget(level.getNearestPlayer(dragon, 48.0D)); level.addFreshEntity(dragon);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, revivalX, revivalY + 1.0D, revivalZ, 2, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.FLAME, revivalX, revivalY + 1.0D, revivalZ, 120, 2.0D, 1.5D, 2.0D, 0.12D);
            level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0F, 0.6F);
        }
        discard();
    }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        boolean bottle = held.is(Items.GLASS_BOTTLE);
        boolean crystal = held.is(ModItems.SPIRIT_STORAGE_CRYSTAL.get());
        // Other items fall through to default handling.
        if (!bottle && !crystal) return InteractionResult.PASS;
        // The client reports success only; the item, reward and removal happen on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // Creative players keep their bottle or crystal.
        if (!player.getAbilities().instabuild) held.shrink(1);
        ItemStack pill = BeastRealmEvents.realmDrop(
                new ItemStack(com.example.immortal_cultivation_mod.item.ModItems.YUANYING_YAODAN.get()), coreRealm());
        // If the inventory has no room, the pill drops at the player.
        if (!player.addItem(pill)) player.drop(pill, false);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight() * 0.5D, getZ(),
                    48, 0.65D, 0.65D, 0.65D, 0.08D);
            serverLevel.playSound(null, blockPosition(), SoundEvents.BOTTLE_FILL_DRAGONBREATH,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // Discarding here ends the countdown, so a captured core never revives its dragon.
        discard(); return InteractionResult.SUCCESS;
    }

    /**
     * The core cannot be shoved by or shove other entities, and never despawns with distance.
     */
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) {}
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        // Stores the countdown, realm, source dragon id and revival spot, so a reloaded core
        // resumes its revival.
        super.addAdditionalSaveData(tag); tag.putInt("RevivalTicks", revivalTicks);
        tag.putInt("BeastRealm", coreRealm());
        if (originalDragon != null) tag.putUUID("OriginalDragon", originalDragon);
        tag.putDouble("RevivalX", revivalX); tag.putDouble("RevivalY", revivalY);
        tag.putDouble("RevivalZ", revivalZ); tag.putFloat("RevivalYaw", revivalYaw);
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Saves without a realm fall back to Realm 4; stored realms are kept within 4 to 5.
        entityData.set(CORE_REALM, tag.contains("BeastRealm")
                ? Math.clamp(tag.getInt("BeastRealm"), 4, 5) : 4);
        // A missing, zero or negative count becomes 1, so such a core revives on its next server
        // tick.
        revivalTicks = Math.max(1, tag.getInt("RevivalTicks"));
        originalDragon = tag.hasUUID("OriginalDragon") ? tag.getUUID("OriginalDragon") : null;
        revivalX = tag.getDouble("RevivalX"); revivalY = tag.getDouble("RevivalY");
        revivalZ = tag.getDouble("RevivalZ"); revivalYaw = tag.getFloat("RevivalYaw");
        // Restored here as well as in the constructor, in case loaded data changed them.
        setNoGravity(true); setPersistenceRequired();
    }
}
