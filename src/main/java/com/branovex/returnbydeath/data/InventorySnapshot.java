/*
 * Copies a player inventory slot by slot and writes it back later. capture stores each slot twice:
 * a full stack copy held in memory, and an id-and-count record that is kept where the transient
 * copy is skipped. restore clears the inventory, then for each slot prefers the copy, falls back
 * to the record, and uses an empty stack otherwise. It then calls setChanged on the inventory if
 * that method exists.
 */
package com.branovex.returnbydeath.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class InventorySnapshot {

    // Item id and count per slot; used when no runtime copy is available.
    public List<SavedStack> savedItems = new ArrayList<>();

    // Full stack copies, preferred on restore.
    public transient List<ItemStack> runtimeCopies = new ArrayList<>();

    public static InventorySnapshot capture(Inventory inv) {
        InventorySnapshot snap = new InventorySnapshot();
        int size = inv.getContainerSize();

        for (int i = 0; i < size; i++) {
            ItemStack stack = inv.getItem(i);
            // A null slot becomes the empty stack, so list indexes match slot numbers; the copy
            // keeps later edits to the live stack out of the snapshot.
            ItemStack copy = stack == null ? ItemStack.EMPTY : stack.copy();
            snap.runtimeCopies.add(copy);
            // The record is built from the same copy, so both lists get one entry per slot.
            snap.savedItems.add(SavedStack.from(copy));
        }

        return snap;
    }

    public void restore(Inventory inv) {
        // Clearing first empties any slot past the restored range, e.g. a 36-entry snapshot
        // restored into a 41-slot inventory leaves slots 36 to 40 empty.
        inv.clearContent();

        // Covers the longer list but never the inventory size; e.g. 41 entries into a 36-slot
        // inventory restores slots 0 to 35.
        int size = Math.min(inv.getContainerSize(), Math.max(runtimeCopies.size(), savedItems.size()));

        for (int i = 0; i < size; i++) {
            ItemStack stack;

            if (i < runtimeCopies.size() && runtimeCopies.get(i) != null) {
                // Copying again lets the same snapshot be restored more than once without sharing
                // stacks with the inventory.
                stack = runtimeCopies.get(i).copy();
            } else if (i < savedItems.size()) {
                // This fallback rebuilds only item and count, so other stack data is not restored
                // from it.
                stack = savedItems.get(i).toItemStack();
            } else {
                stack = ItemStack.EMPTY;
            }

            inv.setItem(i, stack == null ? ItemStack.EMPTY : stack);
        }

        // Looked up by reflection; if the method is missing or throws, the error is swallowed and
        // restore still completes.
        tryInvokeNoArgs(inv, "setChanged");
    }

    private static void tryInvokeNoArgs(Object target, String name) {
        try {
            Method m = target.getClass().getMethod(name);
            m.invoke(target);
        } catch (Throwable ignored) {
        }
    }

    public static class SavedStack {
        // Defaults stand for an empty slot.
        public String itemId = "minecraft:air";
        public int count = 0;

        public static SavedStack from(ItemStack stack) {
            SavedStack out = new SavedStack();

            // Null or empty stacks keep the air and zero defaults.
            if (stack == null || stack.isEmpty()) {
                return out;
            }

            try {
                Object key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // A null key or any error during lookup also falls back to air.
                out.itemId = key == null ? "minecraft:air" : key.toString();
            } catch (Throwable ignored) {
                out.itemId = "minecraft:air";
            }

            out.count = stack.getCount();
            return out;
        }

        public ItemStack toItemStack() {
            try {
                Optional<Holder.Reference<Item>> itemRef = BuiltInRegistries.ITEM.get(
                        Identifier.parse(itemId));

                // An unknown id or a count of zero or less gives the empty stack; a malformed id
                // that makes parsing throw is caught below with the same result.
                if (itemRef.isEmpty() || count <= 0) {
                    return ItemStack.EMPTY;
                }

                Item item = itemRef.get().value();
                return new ItemStack(item, count);
            } catch (Throwable ignored) {
                return ItemStack.EMPTY;
            }
        }
    }
}
