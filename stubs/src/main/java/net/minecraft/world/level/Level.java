// Stand-in for the host (Minecraft): a world of blocks (air where unset) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter, LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = new HashMap<>();
        this.entities = new ArrayList<>();
        this.blockEntities = new HashMap<>();
    }

    /** A client-side view that shares the shown level's blocks and entities. */
    protected Level(Level shown) {
        this.dimension = shown.dimension;
        this.isClientSide = true;
        this.blocks = shown.blocks;
        this.entities = shown.entities;
        this.blockEntities = shown.blockEntities;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /**
     * Puts the state at pos. The old state's onRemove runs on the server once the new state is in (it drops the
     * block entity when the block changes), then a block that carries one gets its block entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        BlockState old = state.isAir() ? blocks.remove(at) : blocks.put(at, state);
        if (old == null ? state.isAir() : old.equals(state)) {
            return false;
        }
        if (old != null && !isClientSide) {
            old.onRemove(this, at, state, false);
        } else if (old != null && !old.is(state.getBlock())) {
            removeBlockEntity(at);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(at)) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(at, blockEntity);
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Breaks the block: on the server its drops pop out when drop is set; then air takes its place. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && this instanceof ServerLevel serverLevel) {
            Block.dropResources(state, serverLevel, pos);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Sounds are not played by the stand-in. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** No comparators exist in the stand-in to be told. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The first collision face a block puts in the context's ray, or a miss at the ray's end. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        net.minecraft.world.phys.BlockHitResult best = null;
        for (int x = (int) Math.floor(Math.min(from.x, to.x)); x <= Math.floor(Math.max(from.x, to.x)); x++)
            for (int y = (int) Math.floor(Math.min(from.y, to.y)); y <= Math.floor(Math.max(from.y, to.y)); y++)
                for (int z = (int) Math.floor(Math.min(from.z, to.z)); z <= Math.floor(Math.max(from.z, to.z)); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    var hit = net.minecraft.world.phys.AABB.clip(getBlockState(pos).getCollisionShape(this, pos).toAabbs(), from, to, pos);
                    if (hit != null && (best == null || hit.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from))) best = hit;
                }
        return best != null ? best : net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to));
    }

    /** Shows a particle on the client; this stand-in draws no particles. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return damageSources;
    }

    // Spawn-check world state: biomes per 4-block cell (plains where unset), border, difficulty, day time.
    private final Map<BlockPos, ResourceKey<net.minecraft.world.level.biome.Biome>> biomes = new HashMap<>();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    protected net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    protected long dayTime;

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        var key = biomes.get(new BlockPos(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2));
        return key != null ? new net.minecraft.core.Holder.Reference<>(key, filledBiome(key)) : generatedBiome(pos);
    }

    /** The biome a filled cell's key names. */
    protected net.minecraft.world.level.biome.Biome filledBiome(ResourceKey<net.minecraft.world.level.biome.Biome> key) {
        return new net.minecraft.world.level.biome.Biome();
    }

    protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> generatedBiome(BlockPos pos) {
        return new net.minecraft.core.Holder.Reference<>(net.minecraft.world.level.biome.Biomes.PLAINS, new net.minecraft.world.level.biome.Biome());
    }

    /** Host side: sets the biome of every 4-block cell the box touches, as /fillbiome does. */
    public void fillBiome(BlockPos from, BlockPos to, ResourceKey<net.minecraft.world.level.biome.Biome> biome) {
        for (int x = from.getX() >> 2; x <= to.getX() >> 2; x++)
            for (int y = from.getY() >> 2; y <= to.getY() >> 2; y++)
                for (int z = from.getZ() >> 2; z <= to.getZ() >> 2; z++) biomes.put(new BlockPos(x, y, z), biome);
    }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public net.minecraft.world.Difficulty getDifficulty() {
        return difficulty;
    }

    /** Host side: the server sets its difficulty on each level. */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(difficulty);
    }

    public int getMinBuildHeight() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    public int getMaxBuildHeight() {
        return dimension == OVERWORLD ? 320 : 256;
    }

    /** No block with collision inside the box. */
    public boolean noCollision(net.minecraft.world.phys.AABB box) {
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++)
                    for (var part : getBlockState(new BlockPos(x, y, z)).getCollisionShape(this, new BlockPos(x, y, z)).toAabbs())
                        if (part.move(new net.minecraft.world.phys.Vec3(x, y, z)).intersects(box)) return false;
        return true;
    }

    /** Only air above the position, up to the build limit. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            if (!getBlockState(pos.atY(y)).isAir()) return false;
        }
        return true;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Night in the overworld from dusk (13000) to dawn (23000) of its 24000-tick day; none elsewhere. */
    public boolean isNight() {
        long time = dayTime % 24000;
        return dimension == OVERWORLD && time >= 13000 && time < 23000;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box,
            java.util.function.Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
