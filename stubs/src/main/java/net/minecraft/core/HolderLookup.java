// Stand-in for the host (Minecraft): lookups of registry contents.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
