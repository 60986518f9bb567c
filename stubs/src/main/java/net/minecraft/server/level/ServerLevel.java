// Stand-in for the host (Minecraft): the server's level, ticked by its server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements WorldGenLevel, net.minecraft.world.level.ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;
    private BlockPos spawnPos = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        chunkSource = new ServerChunkCache(new ChunkGenerator(new BiomeSource(server.registryAccess().registryOrThrow(Registries.BIOME))),
                RandomState.create(getSeed()));
        structureManager = new StructureManager(this, server.worldGenOptions());
        dataStorage = new DimensionDataStorage(server.getStorageSource(), "dimensions/" + dimension.location().getNamespace()
                + "/" + dimension.location().getPath() + "/data/", server.registryAccess());
    }

    @Override
    public long getSeed() {
        return server.worldGenOptions().seed();
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public ChunkAccess getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // The angle is dropped here; Minecraft stores it with the spawn position.
        spawnPos = pos.immutable();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved()).map(ServerPlayer.class::cast).toList();
    }

    public final List<PlayedSound> playedSounds = new ArrayList<>();

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> generatedBiome(BlockPos pos) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
                chunkSource.randomState().sampler());
    }

    /** The server's registered biome of the key; a biome it does not hold has empty spawn lists. */
    @Override
    protected net.minecraft.world.level.biome.Biome filledBiome(ResourceKey<net.minecraft.world.level.biome.Biome> key) {
        return registryAccess().registryOrThrow(Registries.BIOME).getOptional(key.location())
                .orElseGet(net.minecraft.world.level.biome.Biome::new);
    }

    public net.minecraft.world.level.GameRules getGameRules() {
        return server.getGameRules();
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @javax.annotation.Nullable
    public ServerPlayer getNearestPlayer(Entity entity, double distance) {
        // A negative distance limits the search to its absolute value here, whereas Minecraft
        // treats it as no limit.
        return players().stream().filter(player -> player.distanceToSqr(entity.position()) < distance * distance)
                .min(java.util.Comparator.comparingDouble(player -> player.distanceToSqr(entity.position()))).orElse(null);
    }

    public void playSound(@javax.annotation.Nullable net.minecraft.world.entity.player.Player except, BlockPos pos,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        // Volume, pitch, source and the excluded player are ignored; only the sound and its
        // position are kept.
        playedSounds.add(new PlayedSound(sound, pos));
    }

    /** A sound played in this level, as a record of it. */
    public record PlayedSound(net.minecraft.sounds.SoundEvent sound, BlockPos pos) {
    }

    /** Sends particles to the players within 32 blocks; returns to how many it sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Minecraft returns how many players it sent a packet to; here that is every player within
        // range.
        return (int) players().stream().filter(player -> player.position().distanceToSqr(new Vec3(x, y, z)) < 32 * 32).count();
    }

    /**
     * One game tick: advances time, runs the block entities' tickers, then ticks each living entity, dropping the removed
     * ones; every 20 ticks a natural spawn pass follows.
     */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        if (gameTime % 20 == 0) {
            net.minecraft.world.level.NaturalSpawner.spawnNearPlayers(this);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
        BlockState state = getBlockState(blockEntity.getBlockPos());
        BlockEntityTicker<T> ticker = state.getTicker(this, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }
}
