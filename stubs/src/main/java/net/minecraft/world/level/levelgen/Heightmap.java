// Stand-in for the host (Minecraft): the kinds of column height the world generator answers.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** The top block of any kind, water included. */
        WORLD_SURFACE_WG,
        /** The top solid block, under any water. */
        OCEAN_FLOOR_WG,
        /** The top block that blocks motion, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
