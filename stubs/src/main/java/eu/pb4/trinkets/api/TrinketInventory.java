// Stand-in for Trinkets Updated's eu.pb4.trinkets.api.TrinketInventory: the stacks in one trinket slot group.
package eu.pb4.trinkets.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class TrinketInventory implements Container {
    private final List<ItemStack> items;

    public TrinketInventory(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override
    public List<ItemStack> getItems() {
        return items;
    }
}
