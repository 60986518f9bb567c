// Stand-in for the host (Minecraft): the build height of a world.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** One above the highest block that can be built. */
    int getMaxBuildHeight();
}
