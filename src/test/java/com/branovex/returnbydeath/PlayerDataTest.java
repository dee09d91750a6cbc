/*
 * Checks that player data survives a server restart, and that a file which cannot be read is kept
 * rather than replaced. Both tests call TestGame.newWorld, then build servers with new
 * MinecraftServer on a JUnit temporary folder used as the world. The data lives in
 * returnbydeath-playerdata.json in that folder.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class PlayerDataTest {
    @Test
    void theCurseAndCheckpointAreReadBackAfterARestart(@TempDir Path world) {
        TestGame.newWorld();
        MinecraftServer first = new MinecraftServer(world, "Steve");
        ServerPlayer steve = TestGame.join(first, "Steve");
        steve.teleportTo(first.overworld(), 12.5D, 64.0D, -3.5D, Set.of(), 0.0F, 0.0F, false);
        steve.getInventory().setItem(2, new ItemStack(Items.ECHO_SHARD, 2));
        PlayerRbdData data = RbdSavedData.get(first).getPlayer(steve.getUUID());
        data.unlocked = true;
        data.rbdLevel = 3;
        TestGame.tick(first, 20);
        // Twenty ticks after the changes, the data file exists on disk.
        assertTrue(Files.exists(world.resolve("returnbydeath-playerdata.json")));

        // A second server on the same folder reads the file, and the unlock and level 3 come back
        // for the same UUID.
        MinecraftServer second = new MinecraftServer(world, "Steve");
        ServerPlayer again = TestGame.join(second, "Steve");
        PlayerRbdData read = RbdSavedData.get(second).getPlayer(again.getUUID());
        assertTrue(read.unlocked);
        assertEquals(3, read.rbdLevel);

        // No tick runs after the death. The return happens within hurt, putting Steve back at x
        // 12.5 with the two echo shards held at checkpoint time.
        again.hurt(new DamageSource("fall", null), 100.0F);
        assertEquals(12.5D, again.getX());
        assertEquals("2 minecraft:echo_shard", again.getInventory().getItem(2).toString());
    }

    @Test
    void anUnreadableFileIsKeptAsideNotWrittenOver(@TempDir Path world) throws Exception {
        TestGame.newWorld();
        // The file holds JSON cut off in the middle of an object; after the server has run, the
        // same text is found under the .unreadable suffix.
        Files.writeString(world.resolve("returnbydeath-playerdata.json"), "{\"players\": {");
        MinecraftServer server = new MinecraftServer(world, "Steve");
        TestGame.join(server, "Steve");
        TestGame.tick(server, 20);
        assertEquals("{\"players\": {", Files.readString(world.resolve("returnbydeath-playerdata.json.unreadable")));
    }
}
