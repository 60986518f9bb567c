// Stand-in for the host (Minecraft): the particles option.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
