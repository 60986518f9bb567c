// Stand-in for the host (Minecraft): how a synched value is copied (values here stay in one process).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
