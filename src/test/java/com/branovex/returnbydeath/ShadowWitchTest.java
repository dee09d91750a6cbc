/*
 * Checks the Shadow Witch's bargain: each summoned witch the player interacts with raises the RBD
 * level by one, the first also unlocking the curse and saving a checkpoint. The step from RBD IV
 * to V is refused, leaving the witch in place, until the player holds a nether star, which is then
 * consumed. A second test checks where the witch appears under a roof.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.entity.ShadowWitchEntity;
import com.branovex.returnbydeath.world.WitchShrineSpawner;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

class ShadowWitchTest {
    private ShadowWitchEntity summon(ServerPlayer player) {
        assertTrue(WitchShrineSpawner.summonShadowWitch(player));
        // Looks for the witch in a box from -8 to 8 on x and z and from 60 to 70 on y; get(0)
        // throws if no witch was spawned there.
        return player.level().getEntitiesOfClass(ShadowWitchEntity.class, new AABB(-8, 60, -8, 8, 70, 8), e -> true).get(0);
    }

    @Test
    void theWitchCursesThenDeepensTheCurseAndTakesTheFinalTribute() {
        MinecraftServer server = TestGame.newWorld();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // Fetched once: the checks below read this same object after each interaction, so they
        // rely on the mod updating it in place.
        PlayerRbdData data = RbdSavedData.get(server).getPlayer(steve.getUUID());

        ShadowWitchEntity witch = summon(steve);
        String claimed = TestGame.output(() -> assertEquals(InteractionResult.SUCCESS, steve.interactOn(witch, InteractionHand.MAIN_HAND)));
        assertTrue(claimed.contains("You were not saved. You were claimed."), claimed);
        assertTrue(data.unlocked);
        assertEquals(1, data.rbdLevel);
        assertNotNull(data.checkpoint);
        assertTrue(witch.isRemoved());

        // Each fresh witch raises the level by exactly one, from 2 up to 4.
        for (int level = 2; level <= 4; level++) {
            steve.interactOn(summon(steve), InteractionHand.MAIN_HAND);
            assertEquals(level, data.rbdLevel);
        }

        ShadowWitchEntity last = summon(steve);
        String refused = TestGame.output(() -> steve.interactOn(last, InteractionHand.MAIN_HAND));
        assertTrue(refused.contains("Final tribute required: 1x minecraft:nether_star to awaken RBD V."), refused);
        assertEquals(4, data.rbdLevel);
        // A refused witch stays, so the same one is used again below.
        assertFalse(last.isRemoved());

        // The star goes in slot 3, not the hand, and the check after acceptance shows it is taken
        // from there.
        steve.getInventory().setItem(3, new ItemStack(Items.NETHER_STAR, 1));
        String accepted = TestGame.output(() -> steve.interactOn(last, InteractionHand.MAIN_HAND));
        assertTrue(accepted.contains("The Witch accepts your final tribute."), accepted);
        assertEquals(5, data.rbdLevel);
        assertTrue(steve.getInventory().getItem(3).isEmpty());
        assertTrue(last.isRemoved());
    }

    @Test
    void underARoofTheWitchAppearsAtThePlayersHeight() {
        MinecraftServer server = TestGame.newWorld();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // A stone block at y 70, two blocks from the origin, acts as the roof; the witch must
        // still appear at y 64.
        server.overworld().setBlock(new BlockPos(0, 70, 2), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(64.0D, summon(steve).getY());
    }
}
