// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, with its integrated server.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Opens the world folder on an integrated server hosted by the named player, who joins it through this client. */
    public void startSingleplayer(Path worldDir, String name) {
        singleplayerServer = new MinecraftServer(worldDir, name);
        ServerPlayer player = new ServerPlayer(singleplayerServer, singleplayerServer.overworld(), name);
        connection = new ClientPacketListener(player);
        singleplayerServer.getPlayerList().placeNewPlayer(player);
    }

    /** One client tick: payloads from the server are handled, then Fabric's END_CLIENT_TICK runs. */
    public void tick() {
        if (connection != null) {
            List<CustomPacketPayload> arrived = new ArrayList<>(connection.inbox);
            connection.inbox.clear();
            arrived.forEach(payload -> ClientPlayNetworking.receive(this, payload));
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
