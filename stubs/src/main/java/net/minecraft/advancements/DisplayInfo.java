// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: how an advancement is shown to the player.
package net.minecraft.advancements;

public class DisplayInfo {
}
