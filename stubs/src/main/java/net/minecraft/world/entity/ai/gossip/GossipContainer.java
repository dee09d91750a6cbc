// Stand-in for Minecraft's net.minecraft.world.entity.ai.gossip.GossipContainer: what a villager heard; nobody gossips here.
package net.minecraft.world.entity.ai.gossip;

public class GossipContainer {
    public GossipContainer copy() {
        return new GossipContainer();
    }
}
