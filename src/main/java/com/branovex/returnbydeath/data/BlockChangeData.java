/*
 * Records one block change in a dimension: its position, the block state before and after, and the
 * old block entity's tag.
 */
package com.branovex.returnbydeath.data;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record BlockChangeData(
        ResourceKey<Level> dimension,
        BlockPos pos,
        BlockState oldState,
        BlockState newState,
        CompoundTag oldBlockEntityTag
) {
}
