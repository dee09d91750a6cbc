// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect kind.
package net.minecraft.world.effect;

/**
 * Unlike Minecraft's, it has no category or colour.
 */
public class MobEffect {
}
