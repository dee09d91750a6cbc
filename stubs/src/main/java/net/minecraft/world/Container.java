// Stand-in for Minecraft's net.minecraft.world.Container: numbered item slots.
package net.minecraft.world;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** The slots the stand-in's default methods below work on. */
    List<ItemStack> getItems();

    default int getContainerSize() {
        return getItems().size();
    }

    default ItemStack getItem(int slot) {
        return getItems().get(slot);
    }

    default void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
    }

    default void clearContent() {
        Collections.fill(getItems(), ItemStack.EMPTY);
    }

    /**
     * Empty here; abstract in Minecraft.
     */
    default void setChanged() {
    }
}
