// Stand-in for the host (Minecraft): the weight of a weighted entry.
package net.minecraft.util.random;

public record Weight(int asInt) {
}
