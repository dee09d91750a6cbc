// Stand-in for Minecraft's net.minecraft.world.clock.WorldClock: a clock that counts a dimension's time of day.
package net.minecraft.world.clock;

public final class WorldClock {
}
