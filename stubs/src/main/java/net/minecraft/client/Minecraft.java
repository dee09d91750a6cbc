// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, with its integrated server.
package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    private MinecraftServer singleplayerServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Opens the world folder on an integrated server hosted by the named player, who joins it. */
    public void startSingleplayer(Path worldDir, String name) {
        singleplayerServer = new MinecraftServer(worldDir, name);
        ServerPlayer player = new ServerPlayer(singleplayerServer, singleplayerServer.overworld(), name);
        singleplayerServer.getPlayerList().placeNewPlayer(player);
    }

    public void tick() {
    }
}
