// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the single-player (integrated) server with its three dimensions.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * Holds three dimensions that share one game time. The host alone gets permission level 4, where
 * Minecraft also reads the operator list. Nothing is loaded from or saved to worldDir.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final String singleplayerName;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerClockManager clockManager = new ServerClockManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Commands commands;
    private long gameTime;

    /** Opens the world in worldDir; the named player hosts it and is an operator. Commands are registered on start. */
    public MinecraftServer(Path worldDir, String singleplayerName) {
        this.worldDir = worldDir;
        this.singleplayerName = singleplayerName;
        ServerLevelData worldData = new ServerLevelData() {
            @Override
            public long getGameTime() {
                return gameTime;
            }

            @Override
            public void setGameTime(long time) {
                gameTime = time;
            }
        };
        Holder<WorldClock> overworldClock = Holder.direct(new WorldClock());
        clockManager.setTotalTicks(overworldClock, 0L);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, Holder.direct(new DimensionType(Optional.of(overworldClock))), worldData));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, Holder.direct(new DimensionType(Optional.empty())), worldData));
        levels.put(Level.END, new ServerLevel(this, Level.END, Holder.direct(new DimensionType(Optional.empty())), worldData));
        this.commands = new Commands(Commands.CommandSelection.INTEGRATED);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** Operators have level 4: in single player, the host. */
    public int getProfilePermissions(String name) {
        return name.equals(singleplayerName) ? 4 : 0;
    }

    /** Runs the task on the server thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        List<Runnable> pending = new ArrayList<>(tasks);
        tasks.clear();
        pending.forEach(Runnable::run);
        gameTime++;
        clockManager.tick();
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** The world is closed: Fabric's SERVER_STOPPED runs. */
    public void stopServer() {
        // Nothing is saved or closed here, while Minecraft's stopServer saves and closes every
        // level.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** The server's own command source, an operator. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, this, 4, false);
    }
}
