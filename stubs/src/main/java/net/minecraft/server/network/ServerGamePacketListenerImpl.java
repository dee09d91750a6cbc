// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection on the server.
package net.minecraft.server.network;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Where payloads for this player go: the client's inbox, or nowhere for players with no client here. */
    public List<CustomPacketPayload> clientInbox;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(CustomPacketPayload payload) {
        if (clientInbox != null) clientInbox.add(payload);
    }
}
