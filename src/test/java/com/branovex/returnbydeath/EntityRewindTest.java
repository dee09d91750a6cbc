/*
 * Checks that a return restores living entities, a villager's trade state, mob targets and a chest
 * minecart's contents, and removes entities that appeared later. It also checks that entities past
 * the snapshot cap are left alone. Each test unlocks automatically and summons entities at y 64
 * near the origin of the overworld. It then lets the join checkpoint be saved, changes the
 * entities, kills Steve with fall damage and ticks on before checking.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

class EntityRewindTest {
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void newWorld() {
        server = TestGame.newWorld();
        ReturnByDeathMod.CONFIG.unlockMode = "automatic";
        level = server.overworld();
    }

    /**
     * Creates the entity as if by a command and places it at y 64 at the given x and z.
     */
    private <T extends Entity> T summon(EntityType<T> type, double x, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.setPos(x, 64.0D, z);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void mobsVillagersAndContainersComeBackAndLaterOnesGo() {
        Zombie zombie = summon(EntityType.ZOMBIE, 4.0D, 0.0D);
        Villager villager = summon(EntityType.VILLAGER, -4.0D, 0.0D);
        // A level 2 plains librarian with one emerald-for-bread offer, 10 experience and a lectern
        // job site; all four must come back after it dies.
        villager.setVillagerData(new VillagerData("minecraft:plains", "minecraft:librarian", 2));
        villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BREAD), 0));
        villager.setVillagerXp(10);
        GlobalPos lectern = GlobalPos.of(Level.OVERWORLD, new BlockPos(-5, 64, 0));
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, lectern);
        UUID villagerUuid = villager.getUUID();
        IronGolem golem = summon(EntityType.IRON_GOLEM, 0.0D, 5.0D);
        MinecartChest minecart = summon(EntityType.CHEST_MINECART, 0.0D, -5.0D);
        minecart.setItem(0, new ItemStack(Items.EMERALD, 3));
        ServerPlayer steve = TestGame.join(server, "Steve");
        // These 20 ticks let the join checkpoint be saved with all four entities in it.
        TestGame.tick(server, 20);

        // After the checkpoint the zombie loses 5 health and targets Steve, and the villager is
        // killed outright. The golem turns angry at Steve, and the minecart is emptied.
        zombie.hurt(new DamageSource("player", steve), 5.0F);
        zombie.setTarget(steve);
        villager.hurt(new DamageSource("player", steve), 100.0F);
        golem.setTarget(steve);
        golem.setPersistentAngerTarget(EntityReference.of(steve.getUUID()));
        minecart.clearContent();
        TestGame.tick(server, 30);
        // This zombie is summoned 50 ticks after the checkpoint, so it is newer than the
        // checkpoint and must be removed on return.
        Zombie late = summon(EntityType.ZOMBIE, 6.0D, 6.0D);
        TestGame.tick(server, 25);

        steve.hurt(new DamageSource("fall", null), 100.0F);
        TestGame.tick(server, 40);

        // The zombie is back at its full 20 health with no target.
        assertEquals(20.0F, zombie.getHealth());
        assertNull(zombie.getTarget());
        assertTrue(late.isRemoved());
        // The villager was killed, so it is looked up again by its old UUID; the return brings it
        // back under the same id.
        Villager back = (Villager) level.getEntity(villagerUuid);
        assertEquals("minecraft:librarian", back.getVillagerData().profession());
        assertEquals(1, back.getOffers().size());
        assertEquals(10, back.getVillagerXp());
        assertEquals(lectern, back.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElseThrow());
        assertNull(golem.getTarget());
        assertNull(golem.getPersistentAngerTarget());
        assertEquals("3 minecraft:emerald", minecart.getItem(0).toString());
    }

    @Test
    void entitiesPastTheSnapshotCapAreKeptOnReturn() {
        // With a cap of one snapshot only one of the two zombies can be recorded, yet neither may
        // be removed on return.
        ReturnByDeathMod.CONFIG.maxTrackedEntitySnapshots = 1;
        Zombie first = summon(EntityType.ZOMBIE, 3.0D, 3.0D);
        Zombie second = summon(EntityType.ZOMBIE, 4.0D, 4.0D);
        ServerPlayer steve = TestGame.join(server, "Steve");
        TestGame.tick(server, 20);

        steve.hurt(new DamageSource("fall", null), 100.0F);
        TestGame.tick(server, 5);
        assertFalse(first.isRemoved());
        assertFalse(second.isRemoved());
    }
}
