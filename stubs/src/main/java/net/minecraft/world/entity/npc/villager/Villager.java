// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager: profession, memories, gossip, restock timers.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final Brain<Villager> brain = new Brain<>();
    private VillagerData villagerData = new VillagerData("minecraft:plains", "minecraft:none", 1);
    private GossipContainer gossips = new GossipContainer();
    private long lastRestockGameTime;
    private int numberOfRestocksToday;
    private long lastRestockCheckDay;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /**
     * Only stores the value here; Minecraft's Villager also clears its offers when the profession
     * changes.
     */
    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public Brain<Villager> getBrain() {
        return brain;
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    public void setGossips(GossipContainer gossips) {
        this.gossips = gossips;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }
}
