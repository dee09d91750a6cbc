package com.branovex.returnbydeath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the mod as Fabric Loader does, once per test class, and opens worlds on the stand-in server. */
final class TestGame {
    private static Path gameDir;
    private static int worlds;

    private TestGame() {
    }

    static synchronized Path start() {
        if (gameDir != null) return gameDir;
        try {
            return start(Files.createTempDirectory("rbd-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the "main" entry points with the given game folder. */
    static synchronized Path start(Path dir) {
        gameDir = dir;
        FabricLoader.getInstance().setGameDir(dir);
        Bootstrap.bootStrap();
        for (ModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        return dir;
    }

    static MinecraftServer newServer(String host) {
        return new MinecraftServer(start().resolve("world" + (++worlds)), host);
    }

    static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** What the action prints to the console: chat, sounds and the server's notes. */
    static String output(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
