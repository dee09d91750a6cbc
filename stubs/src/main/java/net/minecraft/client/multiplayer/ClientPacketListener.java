// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of its connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    /** Payloads from the server, handled at the next client tick. */
    public final List<CustomPacketPayload> inbox = new ArrayList<>();
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        serverPlayer.connection.clientInbox = inbox;
    }

    public void send(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(serverPlayer, PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }
}
