// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerData: type, profession and level.
package net.minecraft.world.entity.npc.villager;

public record VillagerData(String type, String profession, int level) {
}
