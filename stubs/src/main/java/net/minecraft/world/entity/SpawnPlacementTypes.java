// Stand-in for the host (Minecraft): where a mob may be placed by the natural spawner.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType("on_ground");
    public static final SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType("no_restrictions");

    private SpawnPlacementTypes() {
    }
}
