/*
 * Checks the automatic checkpoints: the one saved shortly after joining, the timed one, the one
 * taken on sleep, and how the timer is rescheduled. It also checks that a player who was never
 * unlocked gets none. Each test changes fields of the shared ReturnByDeathMod.CONFIG, advances the
 * server with TestGame.tick and reads the player's data back through TestGame.data. Notices are
 * looked for in the text that TestGame.output collects while the ticks run.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

class AutoCheckpointTest {
    private MinecraftServer server;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
        // Set before every test so that checkpoint notices reach the collected output.
        ReturnByDeathMod.CONFIG.notifyCheckpoints = true;
    }

    @Test
    void joinTimedAndSleepCheckpointsAreSavedWithTheirNotices() {
        ReturnByDeathMod.CONFIG.unlockMode = "automatic";
        // Two seconds is 40 ticks, and there is no randomness and a chance of 100, so the timed
        // checkpoint falls inside the 40 ticks after the teleport and records x 9.5.
        ReturnByDeathMod.CONFIG.checkpointTime = 2;
        ReturnByDeathMod.CONFIG.checkpointRandomness = 0;
        ReturnByDeathMod.CONFIG.checkpointChance = 100;
        ReturnByDeathMod.CONFIG.sleepCheckpoints = true;
        ServerPlayer steve = TestGame.join(server, "Steve");

        assertTrue(TestGame.output(() -> TestGame.tick(server, 20)).contains("[Steve] The world remembers your return."));

        steve.teleportTo(server.overworld(), 9.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F, false);
        assertTrue(TestGame.output(() -> TestGame.tick(server, 40)).contains("[Steve] The air feels cold for a moment."));
        assertEquals(9.5D, TestGame.data(steve).checkpoint.x);

        steve.startSleeping(steve.blockPosition());
        assertTrue(TestGame.output(() -> TestGame.tick(server, 60)).contains("[Steve] The world grows quiet around your sleep."));
    }

    @Test
    void witchModeSavesNothingForAnUnmarkedPlayer() {
        // The unlock mode is not changed here, so Alex stays unmarked and 60 ticks pass without
        // any checkpoint.
        ServerPlayer alex = TestGame.join(server, "Alex");
        TestGame.tick(server, 60);
        assertNull(TestGame.data(alex).checkpoint);
    }

    @Test
    void aPlayerGetsTheJoinCheckpointAgainInTheNextWorldOpened() {
        ReturnByDeathMod.CONFIG.unlockMode = "automatic";
        TestGame.join(server, "Returning");
        TestGame.tick(server, 20);

        MinecraftServer next = TestGame.newServer("Steve");
        ServerPlayer again = TestGame.join(next, "Returning");
        TestGame.tick(next, 20);
        assertNotNull(TestGame.data(again).checkpoint);
    }

    @Test
    void timersAreRescheduledWhenTheTimingSettingsChange() {
        ReturnByDeathMod.CONFIG.unlockMode = "automatic";
        ReturnByDeathMod.CONFIG.checkpointRandomness = 0;
        ServerPlayer timed = TestGame.join(server, "Timed");
        TestGame.tick(server, 40);
        long scheduled = TestGame.data(timed).nextAutoCheckpointGameTime;
        // With the untouched checkpoint time of 1200 seconds, the next checkpoint lies 1200 × 20 =
        // 24000 ticks after the last one, give or take 40 ticks.
        assertEquals(1200 * 20, scheduled - TestGame.data(timed).checkpoint.gameTime, 40);

        ReturnByDeathMod.CONFIG.checkpointTime = 60;
        TestGame.tick(server, 20);
        long rescheduled = TestGame.data(timed).nextAutoCheckpointGameTime;
        assertNotEquals(scheduled, rescheduled);
        // One tick pass after the setting drops to 60 seconds replaces the pending time with one
        // 60 × 20 = 1200 ticks from now, within 20 ticks.
        assertEquals(60 * 20, rescheduled - server.overworld().getGameTime(), 20);
    }
}
