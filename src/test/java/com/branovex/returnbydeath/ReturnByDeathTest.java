/*
 * Runs the curse's main rules on a test server: a fatal hit on a cursed player restores the saved
 * checkpoint, an uncursed player dies normally, RBD II and up recall how the player died, RBD III
 * can add a mercy return inside a death loop, and RBD IV widens the rewind radii. Deaths, memory
 * lines and sounds are read from console output captured by TestGame.output.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.event.RbdProgression;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

class ReturnByDeathTest {
    private MinecraftServer server;

    @BeforeEach
    void newWorld() {
        // newWorld also resets ReturnByDeathMod.CONFIG to defaults, which undoes the config
        // changes the mercy and radius tests make.
        server = TestGame.newWorld();
    }

    /** A player cursed at the given level, with a checkpoint saved where they stand. */
    private ServerPlayer cursed(String name, int level) {
        ServerPlayer player = TestGame.join(server, name);
        TestGame.data(player).unlocked = true;
        TestGame.data(player).rbdLevel = level;
        // Twenty ticks after unlocking is the time the tests allow for the mod to save a
        // checkpoint; the assertion below stops the test at once if none was saved.
        TestGame.tick(server, 20);
        assertNotNull(TestGame.data(player).checkpoint, "join checkpoint");
        return player;
    }

    @Test
    void fatalDamageReturnsACursedPlayerToTheCheckpoint() {
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.teleportTo(server.overworld(), 5.5D, 64.0D, 7.5D, Set.of(), 90.0F, 10.0F, false);
        steve.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        steve.addEffect(new MobEffectInstance(MobEffects.SPEED, 2000, 1));
        steve.experienceLevel = 4;
        steve.getFoodData().setFoodLevel(15);
        TestGame.data(steve).unlocked = true;
        TestGame.tick(server, 20);
        long checkpointTime = TestGame.data(steve).checkpoint.gameTime;

        // Every value now differs from the checkpoint (Nether, bread in slot 5 instead of
        // diamonds, no effects, level 9, food 3), so each assertion below passes only if that
        // value was restored.
        steve.teleportTo(server.getLevel(Level.NETHER), 40.0D, 70.0D, -3.0D, Set.of(), 0.0F, 0.0F, false);
        steve.getInventory().clearContent();
        steve.getInventory().setItem(5, new ItemStack(Items.BREAD, 2));
        steve.removeAllEffects();
        steve.experienceLevel = 9;
        steve.getFoodData().setFoodLevel(3);
        // A hundred more ticks move the game time past the checkpoint, so a clock that was not
        // rewound fails the time checks.
        TestGame.tick(server, 100);
        // 100 damage is far above the 20 health the player is restored to, so without the curse
        // this hit would kill.
        String out = TestGame.output(() -> steve.hurt(new DamageSource("lava", null), 100.0F));

        assertTrue(steve.isAlive());
        assertFalse(out.contains("died"), out);
        assertTrue(out.contains("[sound] returnbydeath:return_by_death"), out);
        assertEquals(Level.OVERWORLD, steve.level().dimension());
        assertEquals(5.5D, steve.getX());
        assertEquals(7.5D, steve.getZ());
        assertEquals(90.0F, steve.getYRot());
        assertEquals(20.0F, steve.getHealth());
        assertEquals(15, steve.getFoodData().getFoodLevel());
        assertEquals(4, steve.experienceLevel);
        assertEquals("3 minecraft:diamond", steve.getInventory().getItem(0).toString());
        // The bread picked up after the checkpoint is gone, so the inventory is replaced, not
        // merged.
        assertTrue(steve.getInventory().getItem(5).isEmpty());
        assertEquals(1, steve.getActiveEffects().size());
        // Both the level's game time and the clock manager's total ticks for the overworld's
        // default clock must be back at the checkpoint tick.
        assertEquals(checkpointTime, server.overworld().getGameTime());
        assertEquals(checkpointTime, server.clockManager().getTotalTicks(server.overworld().dimensionTypeRegistration().value().defaultClock().orElseThrow()));
    }

    @Test
    void anUncursedPlayerDiesInWitchMode() {
        ServerPlayer alex = TestGame.join(server, "Alex");
        alex.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        alex.teleportTo(server.overworld(), 20.5D, 64.0D, 20.5D, Set.of(), 0.0F, 0.0F, false);
        TestGame.tick(server, 40);
        // An uncursed player gets no checkpoint, even after 40 ticks.
        assertEquals(null, TestGame.data(alex).checkpoint);

        String out = TestGame.output(() -> alex.hurt(new DamageSource("fall", null), 100.0F));

        assertTrue(out.contains("Alex died (fall)"), out);
        assertEquals(0.5D, alex.getX());
        assertTrue(alex.getInventory().getItem(0).isEmpty());
    }

    @Test
    void lingeringMemoryNamesTheDeathFromRbdTwo() {
        ServerPlayer basic = cursed("Basic", 1);
        assertFalse(TestGame.output(() -> basic.hurt(new DamageSource("lava", null), 100.0F)).contains("You remember"));

        ServerPlayer haunted = cursed("Haunted", 2);
        // Each pair holds a damage source id and the memory line expected for it; the same player
        // dies once per pair with no ticks between, so every death in the row must print its own
        // line.
        String[][] hints = {
            {"lava", "You remember heat below your feet."},
            {"onFire", "You remember smoke in your lungs."},
            {"fall", "You remember the ground rushing upward."},
            {"explosion", "You remember a flash, then silence."},
            {"drown", "You remember water filling your chest."},
            {"mob", "You remember hostile eyes closing in."},
            {"generic", "You remember danger, but the memory is blurred."},
        };
        for (String[] hint : hints) {
            String out = TestGame.output(() -> haunted.hurt(new DamageSource(hint[0], null), 100.0F));
            assertTrue(out.contains(hint[1]), hint[0] + ": " + out);
        }
    }

    @Test
    void mercyReturnComesOnlyInADeathLoopFromRbdThree() {
        ReturnByDeathMod.CONFIG.rareMercyReturnChance = 100;
        // Two deaths inside the loop window make a death loop: the first death below must get no
        // mercy and the second must.
        ReturnByDeathMod.CONFIG.deathLoopCountForMercyChance = 2;
        ServerPlayer looped = cursed("Looped", 3);

        String first = TestGame.output(() -> looped.hurt(new DamageSource("fall", null), 100.0F));
        assertFalse(first.contains("return_by_death_mercy"), first);

        // 20 ticks is one second, which the test treats as inside the loop window, so the second
        // death counts toward the loop.
        TestGame.tick(server, 20);
        String second = TestGame.output(() -> looped.hurt(new DamageSource("fall", null), 100.0F));
        assertTrue(second.contains("[sound] returnbydeath:return_by_death_mercy"), second);
        TestGame.tick(server, 5);
        assertTrue(looped.getActiveEffects().stream().anyMatch(effect -> effect.getEffect() == MobEffects.BLINDNESS));

        // Out of the loop's window, or below RBD III, there is no mercy.
        TestGame.tick(server, ReturnByDeathMod.CONFIG.deathLoopWindowSeconds * 20 + 20);
        // The wait above is the window in ticks, at 20 per second, plus one more second; a 10
        // second window, for example, waits 220 ticks, so this death falls outside the loop.
        assertFalse(TestGame.output(() -> looped.hurt(new DamageSource("fall", null), 100.0F)).contains("mercy"));
        ServerPlayer lower = cursed("Lower", 2);
        lower.hurt(new DamageSource("fall", null), 100.0F);
        TestGame.tick(server, 20);
        assertFalse(TestGame.output(() -> lower.hurt(new DamageSource("fall", null), 100.0F)).contains("mercy"));
    }

    @Test
    void rbdFourWidensTheRewindRadii() {
        // A bare PlayerRbdData with no player or world is enough for the radius helpers, which
        // read the default config set by newWorld.
        PlayerRbdData data = new PlayerRbdData();
        data.rbdLevel = 3;
        assertEquals(64, RbdProgression.effectiveBlockRadius(data));
        assertEquals(64, RbdProgression.effectiveEntityRadius(data));
        data.rbdLevel = 4;
        assertEquals(128, RbdProgression.effectiveBlockRadius(data));
        assertEquals(128, RbdProgression.effectiveMovingRadius(data));
        // A configured block radius of 200, larger than 128, is returned unchanged at RBD IV.
        ReturnByDeathMod.CONFIG.blockRewindRadius = 200;
        assertEquals(200, RbdProgression.effectiveBlockRadius(data));
    }
}
