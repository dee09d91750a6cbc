/*
 * Checks that a return by death puts the world back as it was at the checkpoint. That covers
 * broken, placed and blasted blocks, a chest's contents, and entities and item drops that came
 * later. Both tests unlock automatically and let the join checkpoint be saved. They then change
 * the world, kill the player with 100 lava damage, and tick on before the checks.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.data.RbdSavedData;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class BlockRewindTest {
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
        ReturnByDeathMod.CONFIG.unlockMode = "automatic";
        level = server.overworld();
    }

    @Test
    void blocksChestAndCraterComeBackAndTheFailedTimelineIsCleared() {
        BlockPos chestPos = new BlockPos(3, 64, 0);
        // Flag 3 both updates neighbours and sends the change to clients, as a normal placed block
        // would.
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(chestPos)).setItem(0, new ItemStack(Items.DIAMOND, 4));
        ServerPlayer steve = TestGame.join(server, "Steve");
        TestGame.tick(server, 20);
        assertNotNull(RbdSavedData.get(server).getPlayer(steve.getUUID()).checkpoint);
        // Entities of the checkpoint's first second count as the checkpoint's own.
        TestGame.tick(server, 30);

        BlockPos broken = new BlockPos(2, 63, 2);
        BlockPos set = new BlockPos(-4, 64, -4);
        BlockPos crater = new BlockPos(0, 63, 6);
        // After the checkpoint the grass at (2, 63, 2) is broken and stone is placed at (-4, 64,
        // -4). Using the chest puts its four diamonds in Steve's first slot, and a size 3 blast
        // digs a crater around (0, 63, 6).
        steve.gameMode.destroyBlock(broken);
        level.setBlock(set, Blocks.STONE.defaultBlockState(), 3);
        steve.gameMode.useItemOn(steve, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(chestPos), Direction.UP, chestPos, false));
        assertEquals("4 minecraft:diamond", steve.getInventory().getItem(0).toString());
        new ServerExplosion(level, null, Vec3.atCenterOf(crater), 3.0F).explode();
        // A primed TNT added after the checkpoint is expected to be gone after the return.
        PrimedTnt tnt = EntityType.TNT.create(level, EntitySpawnReason.COMMAND);
        tnt.setPos(6.0D, 64.0D, 6.0D);
        level.addFreshEntity(tnt);
        TestGame.tick(server, 30);
        assertTrue(level.getBlockState(crater).isAir());

        // The 100 damage kills Steve and starts the return; the checks run 25 ticks later.
        steve.hurt(new DamageSource("lava", null), 100.0F);
        TestGame.tick(server, 25);

        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(broken).getBlock());
        assertTrue(level.getBlockState(set).isAir());
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(crater).getBlock());
        // Stone two blocks below the crater centre, at y 61, must be back too, so the restore
        // reaches below the crater's top layer.
        assertEquals(Blocks.STONE, level.getBlockState(crater.offset(0, -2, 0)).getBlock());
        assertEquals("4 minecraft:diamond", ((ChestBlockEntity) level.getBlockEntity(chestPos)).getItem(0).toString());
        // The diamonds go back into the chest and leave Steve's inventory, so they do not exist
        // twice.
        assertTrue(steve.getInventory().getItem(0).isEmpty());
        assertTrue(tnt.isRemoved());
        // Drops from the broken block and the blast are cleared as well, leaving no item entity in
        // the 40 × 30 × 40 box around the changes.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(-20, 50, -20, 20, 80, 20), e -> true).isEmpty());
    }

    @Test
    void anItemOfTheCheckpointLyingByARestoredBlockIsKept() {
        // High in the air, with few blocks observed, every saved block is looked around.
        ReturnByDeathMod.CONFIG.maxTrackedBlockChanges = 10;
        ServerPlayer alex = TestGame.join(server, "Alex");
        alex.teleportTo(level, 0.5D, 200.0D, 0.5D, Set.of(), 0.0F, 0.0F, false);
        BlockPos stone = new BlockPos(2, 200, 2);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // The diamond is dropped on the stone before the checkpoint at tick 50, so it belongs to
        // the checkpoint.
        ItemEntity diamond = new ItemEntity(level, 2.5D, 201.0D, 2.5D, new ItemStack(Items.DIAMOND));
        level.addFreshEntity(diamond);
        TestGame.tick(server, 50);

        alex.gameMode.destroyBlock(stone);
        alex.hurt(new DamageSource("lava", null), 100.0F);
        TestGame.tick(server, 25);
        assertEquals(Blocks.STONE, level.getBlockState(stone).getBlock());
        // Only the diamond remains, the same entity object: the stone's drop from breaking it is
        // gone, while the item that lay there at checkpoint time stays.
        assertEquals(List.of(diamond), level.getEntitiesOfClass(ItemEntity.class, new AABB(-20, 190, -20, 20, 210, 20), e -> true));
    }
}
