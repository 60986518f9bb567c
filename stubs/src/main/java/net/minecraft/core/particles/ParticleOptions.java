// Stand-in for the host (Minecraft): a particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
