// Stand-in for the host (Minecraft): a kind of spawn placement.
package net.minecraft.world.entity;

public record SpawnPlacementType(String name) {
}
