/*
 * Item subclass that adds no behavior of its own.
 */
package com.branovex.returnbydeath.item;

import net.minecraft.world.item.Item;

public class WitchsSigilItem extends Item {
    public WitchsSigilItem(Properties properties) {
        super(properties);
    }
}
