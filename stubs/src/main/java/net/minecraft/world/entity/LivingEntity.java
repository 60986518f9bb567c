// Stand-in for the host (Minecraft): an entity that lives.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float lastHurt;
    public int deathTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.supplier = DefaultAttributes.getSupplier(type);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    /** The entity's instance of the attribute, or null when its type has none. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, supplier::create);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return instance.getValue();
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0.0F, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    /**
     * Posts LivingIncomingDamageEvent, honours the damage cooldown (a stronger hit inside it deals only the
     * difference), reduces by armour and toughness, and dies when the health runs out.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        // The game skips this cooldown for sources tagged to bypass it, and it also checks shield
        // blocking and applies knockback, neither of which happens here.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(amount - lastHurt);
        } else {
            invulnerableTime = 20;
            actuallyHurt(amount);
        }
        lastHurt = amount;
        if (isDeadOrDying()) die(source);
        return true;
    }

    private void actuallyHurt(float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // The game skips armour for sources tagged to bypass it, then applies resistance,
        // enchantment protection and absorption and posts NeoForge's LivingDamageEvent, while here
        // armour alone reduces the damage.
        float reduced = Math.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        setHealth(getHealth() - amount * (1.0F - reduced / 25.0F));
    }

    protected void doPush(Entity entity) {
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        // The game posts NeoForge's LivingDeathEvent first and also drops experience and
        // equipment, while here no event is posted and only the loot table drops.
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    /** Rolls the type's loot table (data/<ns>/loot_table/entities/<path>.json) and posts LivingDropsEvent. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        List<ItemEntity> drops = new ArrayList<>();
        for (var stack : LootTable.load(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())).getRandomItems(getRandom())) {
            drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    /** Counts down the damage cooldown; a dead entity is removed 20 ticks after dying. */
    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        // The game removes the entity with the KILLED reason and shows death particles, while here
        // it is a plain discard.
        if (isDeadOrDying() && ++deathTime >= 20) discard();
    }

    /** Saves Health and every attribute (base value and modifiers) under its description id. */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        CompoundTag saved = new CompoundTag();
        // The game saves attributes as a list keyed by registry id, while this stub uses a
        // compound keyed by description id.
        attributes.forEach((attribute, instance) -> saved.put(attribute.value().getDescriptionId(), instance.save()));
        tag.put("attributes", saved);
    }

    /** Reads the attributes back before Health, so Health is kept against the saved maximum. */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag saved = tag.getCompound("attributes");
        for (Holder<Attribute> attribute : supplier.attributes()) {
            if (saved.contains(attribute.value().getDescriptionId())) {
                getAttribute(attribute).load(saved.getCompound(attribute.value().getDescriptionId()));
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
