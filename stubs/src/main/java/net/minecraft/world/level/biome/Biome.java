// Stand-in for the host (Minecraft): a biome (its climate and mob settings are not modelled).
package net.minecraft.world.level.biome;

public class Biome {
}
