/*
 * Sends the server's current mod configuration to clients as a JSON string, both when a player
 * joins and on demand. register() must run first, because it registers the payload type and codec
 * that the sends depend on. Each send serializes the config that is current at that moment, so
 * clients see later edits once they are sent again.
 */
package com.branovex.returnbydeath.network;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.config.RbdConfig;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RbdConfigSync {
    private RbdConfigSync() {
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(RbdConfigSyncPayload.TYPE, RbdConfigSyncPayload.CODEC);

        // On each join, the config goes only to the joining player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendTo(handler.player));
    }

    public static void sendTo(ServerPlayer player) {
        // A null player is skipped quietly instead of failing.
        if (player == null) {
            return;
        }

        ServerPlayNetworking.send(player, new RbdConfigSyncPayload(RbdConfig.toJson(ReturnByDeathMod.CONFIG)));
    }

    public static void sendToAll(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // The JSON is built once, and that one payload is sent to every connected player.
        RbdConfigSyncPayload payload = new RbdConfigSyncPayload(RbdConfig.toJson(ReturnByDeathMod.CONFIG));
        for (ServerPlayer player : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
