// Stand-in for the host (Minecraft): the world as world generation writes to it.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
    long getSeed();
}
