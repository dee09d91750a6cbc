// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: 27 slots, saved as item ids and counts.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public List<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Minecraft saves chest slots as one Items list whose entries carry a slot number, not as
        // separate Item and Count keys per slot.
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            tag.putString("Item" + slot, String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
            tag.putInt("Count" + slot, stack.getCount());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        clearContent();
        for (int slot = 0; slot < items.size(); slot++) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("Item" + slot, "air")));
            if (item != null) items.set(slot, new ItemStack(item, tag.getIntOr("Count" + slot, 0)));
        }
    }
}
