// Stand-in for the host (Minecraft): the vanilla particle types.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These are not registered, unlike Minecraft's particle types.
     */
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("explosion_emitter");

    private ParticleTypes() {
    }
}
