/*
 * Runs /rbd commands as players and checks their text and effects. It covers unlocking, resetting,
 * levels, manual checkpoints and returns, the Shadow Witch, config reload, the debug switches, and
 * refusal for non-operators. Each test starts a world with Steve joined first; Steve's commands
 * succeed where Alex's are refused. The output checked is the text TestGame.output collects while
 * a command runs.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.entity.ShadowWitchEntity;

import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

class RbdCommandsTest {
    private MinecraftServer server;
    private ServerPlayer steve;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
        steve = TestGame.join(server, "Steve");
    }

    private String run(ServerPlayer player, String command) {
        // Runs the command with the player's own command source, so that player's permissions
        // apply.
        return TestGame.output(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
    }

    @Test
    void curseCommandsUnlockResetSetLevelsAndReturn() {
        ReturnByDeathMod.CONFIG.unlockMode = "op_only";
        ServerPlayer alex = TestGame.join(server, "Alex");
        // Unlocking sets level 1, and reset takes the player back to locked at level 0.
        run(steve, "/rbd unlock Alex");
        assertTrue(TestGame.data(alex).unlocked);
        assertEquals(1, TestGame.data(alex).rbdLevel);
        run(steve, "/rbd reset Alex");
        assertFalse(TestGame.data(alex).unlocked);
        assertEquals(0, TestGame.data(alex).rbdLevel);

        // Without a checkpoint, the return command reports that nothing happened.
        assertTrue(run(steve, "/rbd return").contains("No return happened."));
        run(steve, "/rbd unlock Steve");
        String awakened = run(steve, "/rbd level Steve 5");
        assertTrue(awakened.contains("RBD V awakened: Forbidden Authority."), awakened);
        assertEquals(5, TestGame.data(steve).rbdLevel);
        // The level argument is bounded at 5, so the argument parser rejects 7 with its own
        // message.
        assertTrue(run(steve, "/rbd level Steve 7").contains("Integer must not be more than 5"));

        assertTrue(run(steve, "/rbd checkpoint").contains("Checkpoint saved for Steve."));
        assertNotNull(TestGame.data(steve).checkpoint);
        steve.teleportTo(server.overworld(), 30.5D, 64.0D, 30.5D, Set.of(), 0.0F, 0.0F, false);
        // The manual checkpoint was taken at Steve's starting x of 0.5, so the return brings him
        // back there from 30.5.
        run(steve, "/rbd return");
        assertEquals(0.5D, steve.getX());
    }

    @Test
    void witchCommandsSummonTalkAndTellTheRequirement() {
        ReturnByDeathMod.CONFIG.witchNpcEnabled = false;
        assertTrue(run(steve, "/rbd witch summon").contains("The Shadow Witch NPC is disabled."));
        ReturnByDeathMod.CONFIG.witchNpcEnabled = true;
        assertTrue(run(steve, "/rbd witch summon").contains("The Shadow Witch appears."));
        AABB around = steve.getBoundingBox().inflate(8.0D);
        // Exactly one witch is within 8 blocks of Steve after summoning.
        assertEquals(1, server.overworld().getEntitiesOfClass(ShadowWitchEntity.class, around, e -> true).size());

        assertTrue(run(steve, "/rbd witch requirement").contains("Accept the contract."));
        // Talking to the nearby witch unlocks Steve and removes the witch, so a second talk finds
        // none.
        run(steve, "/rbd witch talk");
        assertTrue(TestGame.data(steve).unlocked);
        assertTrue(server.overworld().getEntitiesOfClass(ShadowWitchEntity.class, around, e -> true).isEmpty());
        assertTrue(run(steve, "/rbd witch talk").contains("No Shadow Witch is close enough."));
    }

    @Test
    void reloadAndDebugCommands() throws Exception {
        // TestGame.start() gives the folder holding config/returnbydeath.json. Writing 77 there
        // and reloading changes the live config, and the defaults are written back right after.
        Files.writeString(TestGame.start().resolve("config/returnbydeath.json"), "{\"checkpointTime\": 77}");
        assertTrue(run(steve, "/rbd reload").contains("Return by Death config reloaded."));
        assertEquals(77, ReturnByDeathMod.CONFIG.checkpointTime);
        Files.writeString(TestGame.start().resolve("config/returnbydeath.json"), RbdConfig.toJson(new RbdConfig()));

        run(steve, "/rbd debug explosions true");
        assertTrue(run(steve, "/rbd debug status").contains("explosionDebug=true"));
        run(steve, "/rbd debug explosions false");
        assertTrue(run(steve, "/rbd debug status").contains("explosionDebug=false"));
    }

    @Test
    void nonOperatorsAreRefusedTheStateChangingCommands() {
        ServerPlayer alex = TestGame.join(server, "Alex");
        for (String command : new String[] {"/rbd checkpoint", "/rbd unlock Alex", "/rbd level Alex 3", "/rbd witch summon", "/rbd reload"}) {
            // Commands a player may not use are hidden from them, so the answer is the same as for
            // a command that does not exist, and nothing changes for Alex.
            assertTrue(run(alex, command).contains("Unknown or incomplete command"), command);
        }
        assertNull(TestGame.data(alex).checkpoint);
        assertFalse(TestGame.data(alex).unlocked);
        // The requirement command stays open to every player.
        assertTrue(run(alex, "/rbd witch requirement").contains("Accept the contract."));
    }
}
