// Stand-in for the host (Minecraft): a fluid type.
package net.minecraft.world.level.material;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this);
    }
}
