/*
 * Finds the server that owns a player.
 */
package com.branovex.returnbydeath.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RbdServerAccess {
    private RbdServerAccess() {
    }

    public static MinecraftServer server(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        // Returns null for a null player or a level that is not a ServerLevel, so callers must
        // handle null.
        if (player.level() instanceof ServerLevel level) {
            return level.getServer();
        }

        return null;
    }
}
