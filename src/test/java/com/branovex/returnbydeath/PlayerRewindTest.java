/*
 * Checks which other players are rewound along with the one who returns. The helper saves a
 * checkpoint for an unlocked owner while Alex stands 3 blocks away and Far 500 blocks away, each
 * holding two gold ingots. It then moves both 30 blocks along x to z 40.5, empties their
 * inventories, drops their food to 4 and kills the owner. The tests compare each player with their
 * state at the checkpoint.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.data.RbdSavedData;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class PlayerRewindTest {
    private MinecraftServer server;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
    }

    /** The owner is cursed; Alex stands beside them and Far is 500 blocks away when the checkpoint is saved. */
    private ServerPlayer[] checkpointWithOthers(String owner) {
        ServerPlayer steve = TestGame.join(server, owner);
        ServerPlayer alex = TestGame.join(server, "Alex");
        ServerPlayer far = TestGame.join(server, "Far");
        alex.teleportTo(server.overworld(), 3.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F, false);
        far.teleportTo(server.overworld(), 500.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F, false);
        alex.getInventory().setItem(0, new ItemStack(Items.GOLD_INGOT, 2));
        far.getInventory().setItem(0, new ItemStack(Items.GOLD_INGOT, 2));
        // Only the owner is unlocked; Alex and Far are never cursed themselves.
        RbdSavedData.get(server).getPlayer(steve.getUUID()).unlocked = true;
        TestGame.tick(server, 20);

        for (ServerPlayer other : new ServerPlayer[] {alex, far}) {
            other.teleportTo(server.overworld(), other.getX() + 30.0D, 64.0D, 40.5D, Set.of(), 0.0F, 0.0F, false);
            other.getInventory().clearContent();
            other.getFoodData().setFoodLevel(4);
        }
        TestGame.tick(server, 20);
        // Twenty ticks after the changes the owner takes 100 fall damage, and ten more ticks pass
        // before the players are handed back.
        steve.hurt(new DamageSource("fall", null), 100.0F);
        TestGame.tick(server, 10);
        return new ServerPlayer[] {alex, far};
    }

    @Test
    void aNearbyPlayerIsRewoundWithTheReturningPlayer() {
        ServerPlayer[] others = checkpointWithOthers("Steve");
        ServerPlayer alex = others[0];
        assertEquals(3.5D, alex.getX());
        assertEquals(0.5D, alex.getZ());
        assertEquals("2 minecraft:gold_ingot", alex.getInventory().getItem(0).toString());
        // Alex is back at (3.5, 0.5) with their gold and a full food level of 20.
        assertEquals(20, alex.getFoodData().getFoodLevel());
        // Out of reach of the checkpoint: not rewound in the "nearby" mode.
        assertEquals(530.5D, others[1].getX());
        assertTrue(others[1].getInventory().getItem(0).isEmpty());
    }

    @Test
    void allModeRewindsEveryOnlinePlayer() {
        ReturnByDeathMod.CONFIG.multiplayerRewindMode = "all";
        ServerPlayer far = checkpointWithOthers("Sara")[1];
        // In the all mode Far is rewound despite the distance: back at x 500.5 with the gold
        // again.
        assertEquals(500.5D, far.getX());
        assertEquals("2 minecraft:gold_ingot", far.getInventory().getItem(0).toString());
    }
}
