// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /** The block entity that comes with this block, if any. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
