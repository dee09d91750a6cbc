/*
 * Drives automatic checkpoints and per-tick rewind work on the server. On every tick it advances
 * delayed block, player-state, player and entity restores, then takes area snapshots for players
 * who hold a checkpoint. Every 20th tick it checks for config changes, unlocks players according
 * to the unlock mode, fires join, timer and sleep checkpoints through
 * CheckpointLogic.saveCheckpoint, and refreshes moving-timeline tracking. Shared static state
 * covers the tick counter, the session's join set and the last-seen config values. Each player's
 * timer lives in PlayerRbdData.nextAutoCheckpointGameTime, where 0 or less means unscheduled, and
 * nothing runs until register has been called.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;

import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles automatic checkpoints:
 *
 * <ul>
 * <li>fixed join checkpoint per player per server session;</li>
 * <li>randomized timed checkpoints using config values;</li>
 * <li>sleep checkpoints;</li>
 * <li>advancement/achievement checkpoints.</li>
 * </ul>
 */
public final class AutoCheckpointManager {
    private static final Random RANDOM = new Random();
    /**
     * Ticks since the last once-per-second pass, reset to 0 when that pass runs.
     */
    private static int tickCounter = 0;
    /**
     * Holds players who already received a join checkpoint. Because it is cleared only on server
     * stop, a player who relogs during the same session gets no second join checkpoint.
     */
    private static final Set<UUID> JOIN_CHECKPOINTS_THIS_SESSION = new HashSet<>();
    /**
     * The MIN_VALUE starting values are never compared, because the first detection pass only
     * records the current config while configSnapshotInitialized is false.
     */
    private static int lastCheckpointTime = Integer.MIN_VALUE;
    private static int lastCheckpointRandomness = Integer.MIN_VALUE;
    private static int lastCheckpointChance = Integer.MIN_VALUE;
    private static boolean lastRandomCheckpoints = false;
    /**
     * While false, the next detection pass records a baseline instead of comparing against it.
     */
    private static boolean configSnapshotInitialized = false;

    private AutoCheckpointManager() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AutoCheckpointManager::onServerTick);
        // Clearing the set lets a later server start in the same process give join checkpoints
        // again.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> JOIN_CHECKPOINTS_THIS_SESSION.clear());
    }

    private static void onServerTick(MinecraftServer server) {
        BlockRewindEvents.tickDelayedBlockRestores(server);
        ReturnLogic.tickDelayedPlayerStateRestores(server);
        PlayerRewindManager.tickPendingRestores(server);
        EntityRewindManager.tickPendingRestores(server);

        captureTimelineAreaSnapshots(server);
        BlockRewindEvents.captureLoadedExplosiveBaselines(server);

        // The pre-increment makes the pass run on every 20th call: the count goes from 19 to 20,
        // the pass runs and the counter resets to 0.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;

        // Overworld game time is the clock for every player's schedule here, whatever dimension
        // the player is in.
        long now = server.overworld().getGameTime();

        RbdSavedData saved = RbdSavedData.get(server);
        detectRuntimeConfigChanges(server, saved, now);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerRbdData data = saved.getPlayer(player.getUUID());

            // A null unlock mode counts as "automatic", and the comparison ignores case.
            String mode = ReturnByDeathMod.CONFIG.unlockMode == null ? "automatic"
                    : ReturnByDeathMod.CONFIG.unlockMode.toLowerCase(Locale.ROOT);
            // In automatic mode, or with allReturnByDeath set, every online player is marked
            // unlocked on each pass, and the flag is stored in saved data.
            if (ReturnByDeathMod.CONFIG.allReturnByDeath || mode.equals("automatic")) {
                data.unlocked = true;
            }

            // After the step above, only players who are still locked in a non-automatic mode
            // reach this skip.
            if (!ReturnByDeathMod.CONFIG.allReturnByDeath && !mode.equals("automatic") && !data.unlocked) {
                continue;
            }

            // The join check runs before the timer, so a new player's first pass saves the join
            // checkpoint and only then schedules the timer.
            handleJoinCheckpoint(player);
            handleTimerCheckpoint(player, data, now);
            handleSleepCheckpoint(player, data, now);

            // Refresh the moving-timeline tracking of an already-saved checkpoint.
            // This does not create checkpoints.
            if (data.checkpoint != null) {
                if (ReturnByDeathMod.CONFIG.trackMovingTimelineEntities) {
                    EntityRewindManager.captureMovingTimelineEntities(player, data.checkpoint);
                }
                BlockRewindEvents.scanMovingTimelineBlocks(player, data.checkpoint);
            }
        }

        saved.dirty();
    }

    private static void captureTimelineAreaSnapshots(MinecraftServer server) {
        // Runs every tick rather than once per second, so the checkpoint-local
        // area snapshot does not miss fast block changes such as explosions.
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) {
            return;
        }

        RbdSavedData saved = RbdSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerRbdData data = saved.getPlayer(player.getUUID());
            String mode = ReturnByDeathMod.CONFIG.unlockMode == null ? "automatic"
                    : ReturnByDeathMod.CONFIG.unlockMode.toLowerCase(Locale.ROOT);
            // This uses the same filter as the per-second pass but does not set unlocked, so in
            // automatic mode a player counts as unlocked here even before being flagged.
            if (!ReturnByDeathMod.CONFIG.allReturnByDeath && !mode.equals("automatic")
                    && !data.unlocked) {
                continue;
            }
            if (data.checkpoint == null) {
                continue;
            }
            BlockRewindEvents.captureTimelineAreaSnapshot(player, data.checkpoint);
        }
    }

    /**
     * Compares the normalised timer settings with the previous pass and reschedules every online
     * player when any of them differs. For example, with random checkpoints on, randomness 0,
     * checkpointTime 600 and now at 1000, the next checkpoint time becomes 1000 + 12000 = 13000.
     */
    private static void detectRuntimeConfigChanges(MinecraftServer server, RbdSavedData saved, long now) {
        // These values are normalised the same way nextIntervalSeconds and handleTimerCheckpoint
        // normalise them, so chance 150 followed by 120 both clamp to 100 and do not count as a
        // change.
        int checkpointTime = Math.max(1, ReturnByDeathMod.CONFIG.checkpointTime);
        int checkpointRandomness = Math.max(0, ReturnByDeathMod.CONFIG.checkpointRandomness);
        int checkpointChance = clamp(ReturnByDeathMod.CONFIG.checkpointChance, 0, 100);
        boolean randomCheckpoints = ReturnByDeathMod.CONFIG.randomCheckpoints;

        if (!configSnapshotInitialized) {
            lastCheckpointTime = checkpointTime;
            lastCheckpointRandomness = checkpointRandomness;
            lastCheckpointChance = checkpointChance;
            lastRandomCheckpoints = randomCheckpoints;
            configSnapshotInitialized = true;
            return;
        }

        boolean timingChanged = checkpointTime != lastCheckpointTime
                || checkpointRandomness != lastCheckpointRandomness
                || checkpointChance != lastCheckpointChance
                || randomCheckpoints != lastRandomCheckpoints;

        if (timingChanged) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PlayerRbdData data = saved.getPlayer(player.getUUID());
                if (randomCheckpoints) {
                    data.nextAutoCheckpointGameTime = now + secondsToTicks(nextIntervalSeconds());
                } else {
                    // A value of 0 leaves the player unscheduled, and handleTimerCheckpoint
                    // schedules them if random checkpoints are switched on later.
                    data.nextAutoCheckpointGameTime = 0L;
                }
            }
            saved.dirty();
        }

        lastCheckpointTime = checkpointTime;
        lastCheckpointRandomness = checkpointRandomness;
        lastCheckpointChance = checkpointChance;
        lastRandomCheckpoints = randomCheckpoints;
    }

    public static void forceRescheduleAutomaticCheckpoints(MinecraftServer server) {
        if (server == null) {
            return;
        }

        RbdSavedData saved = RbdSavedData.get(server);
        long now = server.overworld().getGameTime();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerRbdData data = saved.getPlayer(player.getUUID());
            data.nextAutoCheckpointGameTime = ReturnByDeathMod.CONFIG.randomCheckpoints
                    ? now + secondsToTicks(nextIntervalSeconds())
                    : 0L;
        }

        saved.dirty();
        // Makes the next tick record a new baseline, so the schedule set here is not rebuilt a
        // second time.
        configSnapshotInitialized = false;
    }

    private static void handleJoinCheckpoint(ServerPlayer player) {
        if (JOIN_CHECKPOINTS_THIS_SESSION.add(player.getUUID())) {
            // bypassUnlock is true, so requireUnlockForCheckpoint does not block automatic
            // checkpoints.
            CheckpointLogic.saveCheckpoint(player, true, "join", ReturnByDeathMod.CONFIG.notifyCheckpoints);
        }
    }

    private static void handleTimerCheckpoint(ServerPlayer player, PlayerRbdData data, long now) {
        if (!ReturnByDeathMod.CONFIG.randomCheckpoints) {
            return;
        }

        // An unscheduled player is only scheduled here, so the first timer checkpoint comes at
        // least one interval later.
        if (data.nextAutoCheckpointGameTime <= 0L) {
            data.nextAutoCheckpointGameTime = now + secondsToTicks(nextIntervalSeconds());
            return;
        }

        if (now < data.nextAutoCheckpointGameTime) {
            return;
        }

        int chance = clamp(ReturnByDeathMod.CONFIG.checkpointChance, 0, 100);
        // A chance of 0 never saves. A chance of 25 saves when nextInt(100) returns 0 to 24. The
        // next time is rescheduled whether or not the roll succeeds.
        if (chance > 0 && RANDOM.nextInt(100) < chance) {
            CheckpointLogic.saveCheckpoint(player, true, "timer", ReturnByDeathMod.CONFIG.notifyCheckpoints);
        }

        data.nextAutoCheckpointGameTime = now + secondsToTicks(nextIntervalSeconds());
    }

    private static void handleSleepCheckpoint(ServerPlayer player, PlayerRbdData data, long now) {
        if (!ReturnByDeathMod.CONFIG.sleepCheckpoints) {
            return;
        }
        if (!player.isSleeping()) {
            return;
        }

        // Avoid repeated sleep checkpoints while the player stays in bed.
        if (now - data.lastSleepCheckpointGameTime < 100L) {
            // The 100 ticks are 5 seconds of game time. For example, with the last sleep
            // checkpoint at 1000, now at 1080 is skipped and now at 1100 saves, so a player who
            // stays in bed gets a new checkpoint about every 5 seconds.
            return;
        }

        data.lastSleepCheckpointGameTime = now;
        CheckpointLogic.saveCheckpoint(player, true, "sleep", ReturnByDeathMod.CONFIG.notifyCheckpoints);
    }

    /**
     * Skips the unlock requirement, because bypassUnlock is true.
     */
    public static void saveAdvancementCheckpoint(ServerPlayer player) {
        if (!ReturnByDeathMod.CONFIG.achievementCheckpoints) {
            return;
        }
        CheckpointLogic.saveCheckpoint(player, true, "advancement", ReturnByDeathMod.CONFIG.notifyCheckpoints);
    }

    public static void resetAutomaticCheckpointTimer(ServerPlayer player, PlayerRbdData data) {
        if (player == null || data == null) {
            return;
        }
        if (ReturnByDeathMod.CONFIG.randomCheckpoints) {
            // This uses the player's own level time rather than overworld time. A null player or
            // null data returns with no change.
            data.nextAutoCheckpointGameTime = player.level().getGameTime() + secondsToTicks(nextIntervalSeconds());
        } else {
            data.nextAutoCheckpointGameTime = 0L;
        }
    }

    private static int nextIntervalSeconds() {
        int base = Math.max(1, ReturnByDeathMod.CONFIG.checkpointTime);
        int randomness = Math.max(0, ReturnByDeathMod.CONFIG.checkpointRandomness);

        if (randomness <= 0) {
            return base;
        }

        // nextInt(2r+1) minus r gives an offset from -r to r. With base 300 and r 60, the interval
        // is 240 to 360 seconds. With base 10 and r 30, an offset of -30 gives -20, which is
        // raised to 1.
        int offset = RANDOM.nextInt((randomness * 2) + 1) - randomness;
        return Math.max(1, base + offset);
    }

    private static long secondsToTicks(int seconds) {
        // The long literal makes this a long multiplication, so 300 seconds becomes 6000 ticks.
        return seconds * 20L;
    }

    private static int clamp(int value, int min, int max) {
        // For example, 150 gives 100 and -5 gives 0 for the range 0 to 100.
        return Math.max(min, Math.min(max, value));
    }
}
