// Stand-in for Fabric Loader's FabricLoader: knows the mod from its fabric.mod.json, its entry points and the game folder.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    /** What the game itself brings here: Minecraft, Java, Fabric Loader and API, Trinkets Updated and Mod Menu. */
    private static final Set<String> PROVIDED_MODS = Set.of("minecraft", "java", "fabricloader", "fabric-api", "trinkets_updated", "modmenu");
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final JsonObject modJson;
    private final Set<String> loadedMods = new HashSet<>(PROVIDED_MODS);
    private Path gameDir = Path.of(".");

    private FabricLoader() {
        try (Reader reader = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loadedMods.add(modJson.get("id").getAsString());
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the launcher before the entry points run. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        Path configDir = gameDir.resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** Creates the entry points the mod names under the key, in their order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonObject all = modJson.getAsJsonObject("entrypoints");
        if (all == null || !all.has(key)) return entrypoints;
        for (JsonElement entry : all.getAsJsonArray(key)) {
            try {
                entrypoints.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entry point " + entry, e);
            }
        }
        return entrypoints;
    }
}
