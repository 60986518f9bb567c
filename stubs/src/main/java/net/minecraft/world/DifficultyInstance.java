// Stand-in for the host (Minecraft): the difficulty in effect at a place.
package net.minecraft.world;

public record DifficultyInstance(Difficulty getDifficulty) {
}
