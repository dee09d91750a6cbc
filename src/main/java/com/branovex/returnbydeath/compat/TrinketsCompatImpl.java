/*
 * Saves and restores the items in a player's trinket slots, but only when the "trinkets_updated"
 * mod is loaded. capture walks every slot inventory in the player's attachment and records each
 * index, empty ones included, into a TrinketsSnapshot. restore first empties every slot inventory,
 * then writes the saved stacks back through setSlot. Any throwable from the trinket API is
 * swallowed, so capture returns whatever it recorded so far and restore may stop partway.
 */
package com.branovex.returnbydeath.compat;

import com.branovex.returnbydeath.data.TrinketsSnapshot;

import eu.pb4.trinkets.api.TrinketAttachment;
import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketsApi;

import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class TrinketsCompatImpl {
    private TrinketsCompatImpl() {
    }

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("trinkets_updated");
    }

    public static TrinketsSnapshot capture(ServerPlayer player) {
        TrinketsSnapshot snapshot = new TrinketsSnapshot();
        // An empty snapshot, never null, is returned when the mod is absent or the player is null.
        if (!isLoaded() || player == null) return snapshot;

        try {
            TrinketAttachment attachment = TrinketsApi.getAttachment(player);
            if (attachment == null) return snapshot;

            for (Map.Entry<String, TrinketInventory> entry : attachment.getInventories().entrySet()) {
                String slotId = entry.getKey();
                TrinketInventory inventory = entry.getValue();

                int size = inventory.getContainerSize();
                for (int i = 0; i < size; i++) {
                    ItemStack stack = inventory.getItem(i);
                    // Null stacks are stored as ItemStack.EMPTY so each index still gets an entry.
                    snapshot.add(slotId, i, stack == null ? ItemStack.EMPTY : stack);
                }
            }
        } catch (Throwable ignored) {
        }
        return snapshot;
    }

    public static void restore(ServerPlayer player, TrinketsSnapshot snapshot) {
        if (!isLoaded() || player == null || snapshot == null) return;

        try {
            TrinketAttachment attachment = TrinketsApi.getAttachment(player);
            if (attachment == null) return;

            // Clearing everything first means slots absent from the snapshot end up empty instead
            // of keeping the current items.
            for (TrinketInventory inventory : attachment.getInventories().values()) {
                int size = inventory.getContainerSize();
                for (int i = 0; i < size; i++) {
                    inventory.setItem(i, ItemStack.EMPTY);
                }
                inventory.setChanged();
            }

            // Runtime stacks take priority; the saved list is used only when runtimeSlots is
            // empty.
            if (!snapshot.runtimeSlots.isEmpty()) {
                for (TrinketsSnapshot.RuntimeTrinketStack saved : snapshot.runtimeSlots) {
                    setSlot(attachment, saved.slotId, saved.index, saved.stack);
                }
            } else {
                for (TrinketsSnapshot.SavedTrinketStack saved : snapshot.slots) {
                    if (saved == null) continue;
                    setSlot(attachment, saved.slotId, saved.index, saved.toItemStack());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setSlot(TrinketAttachment attachment, String slotId, int index, ItemStack stack) {
        if (slotId == null || index < 0) return;
        TrinketInventory inventory = attachment.getInventory(slotId);
        // Entries whose slot no longer exists or whose index is out of range are skipped, e.g.
        // index 2 in a 2-slot inventory.
        if (inventory == null || index >= inventory.getContainerSize()) return;
        // A copy is stored so the snapshot's stack is not shared with the live inventory.
        inventory.setItem(index, stack == null ? ItemStack.EMPTY : stack.copy());
        inventory.setChanged();
    }
}
