/*
 * Keeps trinket slot contents in two parallel forms: runtime ItemStack copies for use within the
 * session, and SavedStack forms for serialization. add appends one entry to each list from the
 * same copy, so both lists grow in the same order. The runtime list is transient and is empty
 * after a reload, which is why isEmpty requires both lists to be empty.
 */
package com.branovex.returnbydeath.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Optional Trinkets compatibility snapshot: saved slot contents plus runtime item copies.
 */
public class TrinketsSnapshot {
    public final List<SavedTrinketStack> slots = new ArrayList<>();
    public final transient List<RuntimeTrinketStack> runtimeSlots = new ArrayList<>();

    public boolean isEmpty() {
        return slots.isEmpty() && runtimeSlots.isEmpty();
    }

    public void add(String slotId, int index, ItemStack stack) {
        // A null stack becomes EMPTY, so every reported slot still gets an entry in both lists.
        ItemStack copy = stack == null ? ItemStack.EMPTY : stack.copy();
        runtimeSlots.add(new RuntimeTrinketStack(slotId, index, copy));
        slots.add(SavedTrinketStack.from(slotId, index, copy));
    }

    public static class RuntimeTrinketStack {
        public final String slotId;
        public final int index;
        public final ItemStack stack;

        public RuntimeTrinketStack(String slotId, int index, ItemStack stack) {
            this.slotId = slotId;
            this.index = index;
            // The constructor copies again, so the runtime entry stays independent of the copy
            // handed to SavedStack.from.
            this.stack = stack == null ? ItemStack.EMPTY : stack.copy();
        }
    }

    public static class SavedTrinketStack {
        public String slotId;
        public int index;
        public InventorySnapshot.SavedStack stack;

        public static SavedTrinketStack from(String slotId, int index, ItemStack stack) {
            SavedTrinketStack out = new SavedTrinketStack();
            out.slotId = slotId;
            out.index = index;
            out.stack = InventorySnapshot.SavedStack.from(stack);
            return out;
        }

        public ItemStack toItemStack() {
            // A saved entry with no stack yields EMPTY instead of null.
            return stack == null ? ItemStack.EMPTY : stack.toItemStack();
        }
    }
}
