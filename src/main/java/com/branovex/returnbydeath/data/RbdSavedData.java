package com.branovex.returnbydeath.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class RbdSavedData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One instance per server object, loaded on first get.
     */
    private static final Map<MinecraftServer, RbdSavedData> LOADED = new HashMap<>();

    public Map<String, PlayerRbdData> players = new HashMap<>();

    /**
     * Transient so Gson neither writes the file location into the JSON nor reads one back; loadFor
     * sets it after parsing.
     */
    private transient Path path;

    public static RbdSavedData get(MinecraftServer server) {
        return LOADED.computeIfAbsent(server, RbdSavedData::loadFor);
    }

    private static RbdSavedData loadFor(MinecraftServer server) {
        Path path;
        try {
            path = server.getWorldPath(LevelResource.ROOT).resolve("returnbydeath-playerdata.json");
        } catch (Throwable ignored) {
            path = Path.of("config", "returnbydeath-playerdata.json");
        }

        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                RbdSavedData data = GSON.fromJson(Files.readString(path), RbdSavedData.class);
                // Gson returns null for an empty file, so that becomes empty data.
                if (data == null) {
                    data = new RbdSavedData();
                }
                data.path = path;
                return data;
            }
        } catch (Throwable ignored) {
            // Keep an unreadable file aside rather than writing empty data over it.
            try {
                Files.move(path, path.resolveSibling(path.getFileName() + ".unreadable"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable ignoredToo) {
            }
        }

        RbdSavedData data = new RbdSavedData();
        data.path = path;
        // Writes the new empty data at once, creating the file on first load.
        data.dirty();
        return data;
    }

    public PlayerRbdData getPlayer(UUID uuid) {
        return players.computeIfAbsent(uuid.toString(), key -> new PlayerRbdData());
    }

    public void dirty() {
        try {
            if (path == null) {
                path = Path.of("config", "returnbydeath-playerdata.json");
            }
            Files.createDirectories(path.getParent());
            // Rewrites the whole file on each call; write errors are ignored, leaving changes only
            // in memory.
            Files.writeString(path, GSON.toJson(this));
        } catch (Throwable ignored) {
        }
    }
}
