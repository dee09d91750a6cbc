// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.AbstractVillager: a merchant with trades and XP.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    /**
     * Starts empty and is never filled here; Minecraft's getOffers generates trades on first call.
     */
    protected MerchantOffers offers = new MerchantOffers();
    protected int villagerXp;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void overrideXp(int xp) {
        this.villagerXp = xp;
    }
}
