// Stand-in for the host (Minecraft): an entity in a level, with a position and a tick.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    public int tickCount;
    private boolean removed;
    private CompoundTag persistentData = new CompoundTag();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();
    private CompoundTag savedAttachments = new CompoundTag();
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean noGravity;
    public boolean noCulling;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The unit vector the entity faces, from its pitch (xRot) and yaw (yRot) in degrees, as in the game. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Does nothing in this stub, unlike the game, whose Entity.tick runs baseTick for fire, water,
     * portals and the like.
     */
    public void tick() {
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /**
     * The game's setPos also moves the bounding box and updates the block and chunk position,
     * while here only the vector is stored and getBoundingBox builds the box from it on each call.
     */
    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /**
     * Only sets the removed flag here, while the game removes the entity with the DISCARDED reason
     * and informs the level.
     */
    public void discard() {
        this.removed = true;
    }

    /** NeoForge: data kept with the entity across saves and, for players, copied on respawn by mods. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    private record Attachment(Object value, Supplier<CompoundTag> writer) {
    }

    /**
     * NeoForge: the entity's data attachment under the id (such as a mod's inventory), read on first use from
     * what the entity last loaded under that id, and saved with the entity by the writer.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String id, Function<CompoundTag, T> reader, Function<T, CompoundTag> writer) {
        return (T) attachments.computeIfAbsent(id, key -> {
            T value = reader.apply(savedAttachments.getCompound(key));
            return new Attachment(value, () -> writer.apply(value));
        }).value();
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public RandomSource getRandom() {
        return random;
    }


    // Shared by living entities and others: damage cooldown, custom name, saving, plain movement.
    public int invulnerableTime;
    private net.minecraft.network.chat.Component customName;

    public net.minecraft.world.phys.AABB getBoundingBox() {
        return type.getDimensions().makeBoundingBox(position.x, position.y, position.z);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Moves by the given offset (blocks do not stop it here). */
    public void move(MoverType mover, Vec3 movement) {
        setPos(position.add(movement));
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public net.minecraft.network.chat.Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public void setCustomName(net.minecraft.network.chat.Component name) {
        customName = name;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean isPushable() {
        return false;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes fewer keys than the game, which also saves CustomName, FallDistance, Fire, Air,
     * OnGround, Invulnerable, PortalCooldown, Tags and Passengers among others, so a custom name
     * set here is not saved.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(position.x, position.y, position.z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        // Rotation is written as doubles here, while the game writes it as a list of floats and
        // reads it back by the float type.
        tag.put("Rotation", doubles(yRot, xRot));
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        tag.put("NeoForgeData", persistentData.copy());
        CompoundTag saved = savedAttachments.copy();
        attachments.forEach((id, attachment) -> saved.put(id, attachment.writer().get()));
        tag.put("neoforge:attachments", saved);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        net.minecraft.nbt.ListTag motion = tag.getList("Motion", net.minecraft.nbt.Tag.TAG_DOUBLE);
        net.minecraft.nbt.ListTag rotation = tag.getList("Rotation", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // The game zeroes any motion component above 10 in magnitude on load, while this stub
        // keeps it as saved.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rotation.size() == 2) {
            setYRot((float) rotation.getDouble(0));
            setXRot((float) rotation.getDouble(1));
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        persistentData = tag.getCompound("NeoForgeData").copy();
        savedAttachments = tag.getCompound("neoforge:attachments").copy();
        attachments.clear();
        readAdditionalSaveData(tag);
    }

    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double value : values) list.add(net.minecraft.nbt.DoubleTag.valueOf(value));
        return list;
    }
}
