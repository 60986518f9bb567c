// Stand-in for the host (Minecraft): an entry drawn by its weight.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();
}
