/*
 * Behaves as a witch in every way; the subclass adds nothing and only gives the Shadow Witch type
 * its own class.
 */
package com.branovex.returnbydeath.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.level.Level;

public class ShadowWitchEntity extends Witch {
    public ShadowWitchEntity(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }
}
