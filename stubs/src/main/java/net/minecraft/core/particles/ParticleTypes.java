// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the one particle type the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions SCULK_SOUL = new ParticleOptions() {
    };

    private ParticleTypes() {
    }
}
