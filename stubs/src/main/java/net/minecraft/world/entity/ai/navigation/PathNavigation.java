// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: mobs do not walk here.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {
    }
}
