package com.branovex.returnbydeath;

import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the mod as Fabric Loader does, once per test class, and opens worlds on the stand-in server. */
final class TestGame {
    /**
     * Static state is shared by all test classes in one JVM: the game folder, the world counter,
     * the client flag and the one open server.
     */
    private static Path gameDir;
    /**
     * Never reset, so world1, world2 and so on each get a fresh folder.
     */
    private static int worlds;
    private static boolean clientStarted;
    private static MinecraftServer openServer;

    private TestGame() {
    }

    static synchronized Path start() {
        // Later calls reuse the first folder and do not rerun the entry points.
        if (gameDir != null) return gameDir;
        try {
            // Creates target if it is missing, then a new temporary folder with the prefix
            // rbd-game inside it.
            return start(Files.createTempDirectory(Files.createDirectories(Path.of("target")), "rbd-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the "main" entry points with the given game folder. */
    static synchronized Path start(Path dir) {
        // Unlike start(), this always sets the folder and reruns the main entry points.
        gameDir = dir;
        FabricLoader.getInstance().setGameDir(dir);
        Bootstrap.bootStrap();
        for (ModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        return dir;
    }

    /** Runs the "client" entry points once, then opens a new world through a client as its host. */
    static synchronized Minecraft startClient(String host) {
        start();
        // The reset happens on every call, so config changes made by earlier tests do not reach
        // this world.
        ReturnByDeathMod.CONFIG.copyFrom(new RbdConfig());
        // Client entry points run once per JVM, while the main ones run again on each start(Path).
        if (!clientStarted) {
            for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
            clientStarted = true;
        }
        Minecraft client = new Minecraft();
        client.startSingleplayer(gameDir.resolve("world" + (++worlds)), host);
        return client;
    }

    /** Client and server ticks, as the console's tick line runs them. */
    static void tick(Minecraft client, int ticks) {
        // Each tick runs the client first, then the server.
        for (int i = 0; i < ticks; i++) {
            client.tick();
            client.getSingleplayerServer().tickServer();
        }
    }

    /** The mod started, its config back to the defaults, and a new world hosted by Steve. */
    static MinecraftServer newWorld() {
        start();
        ReturnByDeathMod.CONFIG.copyFrom(new RbdConfig());
        return newServer("Steve");
    }

    static PlayerRbdData data(ServerPlayer player) {
        return RbdSavedData.get(player.getServer()).getPlayer(player.getUUID());
    }

    /** One world is open at a time, as in the game: the one before is stopped. */
    static MinecraftServer newServer(String host) {
        if (openServer != null) openServer.stopServer();
        openServer = new MinecraftServer(start().resolve("world" + (++worlds)), host);
        return openServer;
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
        // Autoflush is on and both sides use UTF-8, so the captured text matches what was printed.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
