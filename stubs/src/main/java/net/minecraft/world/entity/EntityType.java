// Stand-in for the host (Minecraft): an entity type that creates its entities.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.withDefaultNamespace("item"),
            new EntityType<>((type, level) -> new ItemEntity(level, 0, 0, 0,
                    ItemStack.EMPTY), MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.withDefaultNamespace("player"), new EntityType<>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F));
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getHeight() {
        return height;
    }

    /** Creates the entity its "id" names (through any alias) and loads the tag into it; null for an unknown id. */
    @Nullable
    public static Entity loadEntityRecursive(net.minecraft.nbt.CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> onLoaded) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("id"))).orElse(null);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return null;
        // The game also loads the Passengers list into riders recursively, while only this one
        // entity is loaded here.
        entity.load(tag);
        return onLoaded.apply(entity);
    }

    public EntityDimensions getDimensions() {
        return new EntityDimensions(width, height);
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    /**
     * Creates the entity at the block, lets a mob finish its spawn for the reason, then applies the stack's
     * custom name and entity data (as a spawn egg does), and adds it to the level.
     */
    @Nullable
    public T spawn(net.minecraft.server.level.ServerLevel level, @Nullable ItemStack stack,
            @Nullable net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos pos,
            MobSpawnType reason, boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level);
        if (entity == null) return null;
        // With shouldOffsetY the game lifts by the collision height at the block and also uses
        // shouldOffsetYMore, while here the lift is a fixed one block and shouldOffsetYMore is
        // ignored.
        entity.moveTo(pos.getX() + 0.5, pos.getY() + (shouldOffsetY ? 1 : 0), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        if (stack != null) {
            var name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
            if (name != null) entity.setCustomName(name);
            var data = stack.get(net.minecraft.core.component.DataComponents.ENTITY_DATA);
            // The game skips the stack's entity data for operator-only types when the player is
            // not an operator, while the player argument is ignored here.
            if (data != null) {
                var uuid = entity.getUUID();
                entity.load(entity.saveWithoutId(new net.minecraft.nbt.CompoundTag()).merge(data.copyTag()));
                entity.setUUID(uuid);
            }
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        // The game builds this with Util.makeDescriptionId, which also turns slashes in the path
        // into dots.
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
