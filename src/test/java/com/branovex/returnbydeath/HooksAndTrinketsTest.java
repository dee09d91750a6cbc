/*
 * Checks three ways into the checkpoint system from outside its own events. These are trinket
 * slots through the Trinkets API, advancement checkpoints through AutoCheckpointManager, and block
 * capture from the explosion hook in BlockRewindEvents. Players are unlocked by setting their data
 * directly rather than through an unlock mode. In the explosion test no tick runs between the
 * death and the checks, so the return is expected to finish inside the hurt call.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.event.AutoCheckpointManager;
import com.branovex.returnbydeath.event.BlockRewindEvents;

import eu.pb4.trinkets.api.TrinketsApi;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class HooksAndTrinketsTest {
    private MinecraftServer server;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
    }

    @Test
    void aTrinketWornAtTheCheckpointIsBackOnReturn() {
        ServerPlayer steve = TestGame.join(server, "Steve");
        // Slot 1 of the ring group holds a diamond when the checkpoint is saved.
        TrinketsApi.getAttachment(steve).getInventory("hand/ring").setItem(1, new ItemStack(Items.DIAMOND));
        TestGame.data(steve).unlocked = true;
        TestGame.tick(server, 20);

        // After the checkpoint the ring becomes an emerald and a gold ingot goes into the empty
        // necklace slot; the return must undo both.
        TrinketsApi.getAttachment(steve).getInventory("hand/ring").setItem(1, new ItemStack(Items.EMERALD));
        TrinketsApi.getAttachment(steve).getInventory("chest/necklace").setItem(0, new ItemStack(Items.GOLD_INGOT));
        steve.hurt(new DamageSource("mob", null), 100.0F);
        TestGame.tick(server, 6);

        assertEquals("1 minecraft:diamond", TrinketsApi.getAttachment(steve).getInventory("hand/ring").getItem(1).toString());
        assertTrue(TrinketsApi.getAttachment(steve).getInventory("chest/necklace").getItem(0).isEmpty());
    }

    @Test
    void advancementCheckpointsOnlyWhileTheSettingIsOn() {
        ReturnByDeathMod.CONFIG.notifyCheckpoints = true;
        ServerPlayer alex = TestGame.join(server, "Alex");
        // With the setting off the call saves nothing; with it on, the same call saves a
        // checkpoint and shows its notice.
        ReturnByDeathMod.CONFIG.achievementCheckpoints = false;
        AutoCheckpointManager.saveAdvancementCheckpoint(alex);
        assertNull(TestGame.data(alex).checkpoint);

        ReturnByDeathMod.CONFIG.achievementCheckpoints = true;
        assertTrue(TestGame.output(() -> AutoCheckpointManager.saveAdvancementCheckpoint(alex)).contains("Something has been remembered."));
        assertNotNull(TestGame.data(alex).checkpoint);
    }

    @Test
    void blocksCapturedByTheExplosionHookComeBackOnReturn() {
        ServerPlayer steve = TestGame.join(server, "Blast");
        TestGame.data(steve).unlocked = true;
        TestGame.tick(server, 20);
        ServerLevel level = server.overworld();
        // The hooked blast is at x 60 and the other at z 60, each 60 blocks from the origin.
        BlockPos hooked = new BlockPos(60, 63, 0);
        BlockPos unhooked = new BlockPos(0, 63, 60);
        // The hooksFired counter is pulled out of the debug status text with a regex, so the end
        // can check that exactly one more hook call was counted.
        int hooksBefore = Integer.parseInt(BlockRewindEvents.debugStatus().replaceAll(".*hooksFired=(\\d+).*", "$1"));

        // What the explosion mixin does at the head of ServerExplosion.explode().
        ServerExplosion explosion = new ServerExplosion(level, null, Vec3.atCenterOf(hooked), 3.0F);
        BlockRewindEvents.captureExplosionForActiveCheckpoints(level, explosion.center().x, explosion.center().y, explosion.center().z, explosion.radius());
        explosion.explode();
        // This blast gets no capture call, so nothing records its blocks.
        new ServerExplosion(level, null, Vec3.atCenterOf(unhooked), 3.0F).explode();
        assertTrue(level.getBlockState(hooked).isAir());

        steve.hurt(new DamageSource("explosion", null), 100.0F);

        // The hooked crater comes back all the way down to the stone two blocks below its centre.
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(hooked).getBlock());
        assertEquals(Blocks.STONE, level.getBlockState(hooked.offset(0, -2, 0)).getBlock());
        assertTrue(level.getBlockState(unhooked).isAir(), "an explosion out of reach and not hooked stays");
        assertTrue(BlockRewindEvents.debugStatus().contains("hooksFired=" + (hooksBefore + 1)));
    }
}
