// Stand-in for Minecraft's net.minecraft.world.entity.ai.gossip.GossipContainer: what a villager heard of each player.
package net.minecraft.world.entity.ai.gossip;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GossipContainer {
    private final Map<UUID, Integer> reputation = new HashMap<>();

    public void add(UUID target, int value) {
        reputation.merge(target, value, Integer::sum);
    }

    public int getReputation(UUID target) {
        return reputation.getOrDefault(target, 0);
    }

    public GossipContainer copy() {
        GossipContainer copy = new GossipContainer();
        copy.reputation.putAll(reputation);
        return copy;
    }
}
