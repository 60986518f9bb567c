// Stand-in for the host (Minecraft): the options a world is created with.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures) {
}
