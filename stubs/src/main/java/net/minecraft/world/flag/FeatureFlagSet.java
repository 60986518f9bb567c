// Stand-in for the host (Minecraft): the feature flags something needs.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
