// Stand-in for the host (Minecraft): a server in this process with an overworld that ticks.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;
    private final PlayerList playerList = new PlayerList();

    private static final String LEVEL_DAT = "level.dat";
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final WorldOptions worldOptions;
    private final RegistryAccess registryAccess = RegistryDataLoader.load();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private boolean initialized;

    /** A new world kept in memory, with seed 0 and structures on. */
    public MinecraftServer() {
        this(new LevelStorageSource.LevelStorageAccess(), new WorldOptions(0L, true));
    }

    /** Opens the world saved in the storage, or a new one there made with the options when it holds none. */
    public MinecraftServer(LevelStorageSource.LevelStorageAccess storageSource, WorldOptions newWorldOptions) {
        this.storageSource = storageSource;
        CompoundTag levelData = storageSource.read(LEVEL_DAT);
        worldOptions = levelData == null ? newWorldOptions
                : new WorldOptions(levelData.getLong("Seed"), levelData.getBoolean("GenerateStructures"));
        initialized = levelData != null && levelData.getBoolean("initialized");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        if (levelData != null) {
            overworld().setDefaultSpawnPos(BlockPos.of(levelData.getLong("Spawn")), 0.0F);
        }
    }

    /** The start: a world not yet set up gets its spawn (after CreateSpawnPosition, unless cancelled), then ServerStartedEvent. */
    public void initServer() {
        ServerLevel overworld = overworld();
        if (!initialized) {
            if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld)).isCanceled()) {
                ServerChunkCache chunks = overworld.getChunkSource();
                // Spawn goes straight to x 0, z 0 at the generator's surface height, while
                // Minecraft searches for a suitable spawn position.
                overworld.setDefaultSpawnPos(new BlockPos(0, chunks.getGenerator().getBaseHeight(0, 0,
                        Heightmap.Types.WORLD_SURFACE_WG, overworld, chunks.randomState()), 0), 0.0F);
            }
            initialized = true;
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Saves each level's saved data and the world's level.dat. */
    public void stopServer() {
        // Only saved data and level.dat are written here; Minecraft also saves chunks and players
        // and closes the levels.
        levels.values().forEach(level -> level.getDataStorage().save());
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Seed", worldOptions.seed());
        levelData.putBoolean("GenerateStructures", worldOptions.generateStructures());
        levelData.putBoolean("initialized", initialized);
        levelData.putLong("Spawn", overworld().getSharedSpawnPos().asLong());
        storageSource.write(LEVEL_DAT, levelData);
    }

    public LevelStorageSource.LevelStorageAccess getStorageSource() {
        return storageSource;
    }

    public WorldOptions worldGenOptions() {
        return worldOptions;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();

    public net.minecraft.world.level.GameRules getGameRules() {
        return gameRules;
    }

    /**
     * The forced flag is ignored here; Minecraft leaves a locked difficulty unchanged unless
     * forced.
     */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty, boolean forced) {
        levels.values().forEach(level -> level.setDifficulty(difficulty));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        // Only the levels tick here, overworld then nether; Minecraft also ticks connections and
        // players and autosaves.
        levels.values().forEach(ServerLevel::tick);
    }
}
