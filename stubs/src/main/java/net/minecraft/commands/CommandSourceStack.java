// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Messages reach only a player here; without one they are dropped, not shown on the server
 * console.
 */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel, boolean silent) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(player, server, permissionLevel, true);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * broadcastToAdmins is ignored; Minecraft also relays the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent && player != null) player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent && player != null) player.sendSystemMessage(message.withStyle(ChatFormatting.RED));
    }
}
