// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: one trade and how often it was used.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack cost;
    private final ItemStack result;
    private final int uses;

    public MerchantOffer(ItemStack cost, ItemStack result, int uses) {
        this.cost = cost;
        this.result = result;
        this.uses = uses;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(cost.copy(), result.copy(), uses);
    }
}
