/*
 * Wraps the optional "trinkets_updated" mod so the rest of the code can take and restore a
 * TrinketsSnapshot without depending on it directly. Both entry points check that the mod is
 * loaded first, then hand off to TrinketsCompatImpl and swallow anything it throws.
 */
package com.branovex.returnbydeath.compat;

import com.branovex.returnbydeath.data.TrinketsSnapshot;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

public final class TrinketsCompat {
    private TrinketsCompat() {
    }

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("trinkets_updated");
    }

    /**
     * Returns an empty snapshot when the mod is absent or the delegate throws, so callers always
     * get a non-null value. Catching Throwable rather than Exception also covers linkage errors
     * from the delegate.
     */
    public static TrinketsSnapshot capture(ServerPlayer player) {
        if (!isLoaded()) {
            return new TrinketsSnapshot();
        }

        try {
            return TrinketsCompatImpl.capture(player);
        } catch (Throwable ignored) {
            return new TrinketsSnapshot();
        }
    }

    /**
     * Does nothing when the mod is absent or the snapshot is null, and swallows any failure from
     * the delegate.
     */
    public static void restore(ServerPlayer player, TrinketsSnapshot snapshot) {
        if (!isLoaded() || snapshot == null) {
            return;
        }

        try {
            TrinketsCompatImpl.restore(player, snapshot);
        } catch (Throwable ignored) {
        }
    }
}
