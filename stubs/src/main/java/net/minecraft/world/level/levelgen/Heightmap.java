// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    /**
     * Only one of Minecraft's heightmap types.
     */
    public enum Types {
        WORLD_SURFACE
    }
}
