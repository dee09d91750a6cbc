/*
 * Drives a full client with its own single-player server. It covers the Unseen Hand key and its
 * checks, the config the server sends to clients, and the Mod Menu config screen. Each test starts
 * a client logged in as Steve through TestGame.startClient and takes the integrated server and
 * Steve's server player from it. Key presses go through the registered key mapping and one client
 * tick. Screen tests find widgets among the screen's children by their label and click just inside
 * them. Tests that write returnbydeath.json put the default config back into it at the end.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.event.UnseenHand;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;

class ClientTest {
    private Minecraft client;
    private MinecraftServer server;
    private ServerPlayer steve;

    @BeforeEach
    void newWorld() {
        client = TestGame.startClient("Steve");
        server = client.getSingleplayerServer();
        steve = server.getPlayerList().getPlayerByName("Steve");
    }

    /**
     * Creates the zombie as if by a command and places it on the line x 0.5, y 64 at the given z.
     */
    private Zombie zombieAt(double z) {
        Zombie zombie = EntityType.ZOMBIE.create(server.overworld(), EntitySpawnReason.COMMAND);
        zombie.setPos(0.5D, 64.0D, z);
        server.overworld().addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Finds the mapping by its translation key, clicks it once, and returns the text printed
     * during the single client tick that handles the click.
     */
    private String press() {
        KeyMapping key = KeyMappingHelper.registered().stream().filter(k -> k.getName().equals("key.returnbydeath.unseen_hand")).findFirst().orElseThrow();
        key.click();
        return TestGame.output(() -> TestGame.tick(client, 1));
    }

    @Test
    void theUnseenHandKeyPullsAndHurtsTheMobLookedAt() {
        TestGame.data(steve).unlocked = true;
        // Level 5 is needed for the hand; later, at level 4, the same press is refused.
        TestGame.data(steve).rbdLevel = 5;
        TestGame.tick(client, 200);
        Zombie zombie = zombieAt(4.5D);

        assertTrue(press().contains("An unseen force reaches out."));
        // One use costs the zombie 6 health (20 to 14), pulls it to a z below 4.5, and costs Steve
        // 3 food (20 to 17).
        assertEquals(14.0F, zombie.getHealth());
        assertTrue(zombie.getZ() < 4.5D);
        assertEquals(17, steve.getFoodData().getFoodLevel());

        // A second press right away hits the cooldown and does no damage.
        assertTrue(press().contains("Unseen Hand is still twisting back into shape"));
        assertEquals(14.0F, zombie.getHealth());

        // After 200 more ticks the cooldown is over, so the refusal that follows comes from the
        // lowered level alone.
        TestGame.tick(client, 200);
        TestGame.data(steve).rbdLevel = 4;
        assertTrue(press().contains("The Witch has not granted you that authority."));
        assertEquals(14.0F, zombie.getHealth());
    }

    @Test
    void theUnseenHandRefusesWhenDisabledEmptyHandedOrUnpaidAndReachesPlayersOnlyWhenAllowed() {
        TestGame.data(steve).unlocked = true;
        TestGame.data(steve).rbdLevel = 5;
        TestGame.tick(client, 200);
        // A cooldown of 0 lets the same player try several times in a row.
        ReturnByDeathMod.CONFIG.unseenHandCooldownSeconds = 0;

        ReturnByDeathMod.CONFIG.enableUnseenHand = false;
        assertTrue(TestGame.output(() -> assertFalse(UnseenHand.tryUse(steve))).contains("Unseen Hand is disabled."));
        ReturnByDeathMod.CONFIG.enableUnseenHand = true;

        // With nothing in reach, the use fails with its own message.
        assertTrue(TestGame.output(() -> assertFalse(UnseenHand.tryUse(steve))).contains("The unseen hand finds nothing to grasp."));

        zombieAt(4.5D);
        steve.getFoodData().setFoodLevel(0);
        steve.setHealth(2.0F);
        TestGame.tick(client, 21);
        // With no food and 2 health Steve can pay neither way, so the use is refused.
        assertTrue(TestGame.output(() -> assertFalse(UnseenHand.tryUse(steve))).contains("Your body cannot pay the price."));
        steve.setHealth(20.0F);
        assertTrue(UnseenHand.tryUse(steve), "health pays when hunger cannot");
        // With full health and still no food, the price comes from health: 2 points, 20 down to
        // 18.
        assertEquals(18.0F, steve.getHealth());

        ServerPlayer alex = TestGame.join(server, "Alex");
        alex.teleportTo(server.overworld(), 0.5D, 64.0D, -4.5D, Set.of(), 0.0F, 0.0F, false);
        // Yaw 180 turns Steve toward negative z, where Alex stands at z -4.5, so Alex is the one
        // looked at.
        steve.setYRot(180.0F);
        ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers = false;
        assertFalse(UnseenHand.tryUse(steve));
        ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers = true;
        assertFalse(UnseenHand.tryUse(steve), "this server cannot tell whether PvP is allowed");
        ReturnByDeathMod.CONFIG.requirePvpForUnseenHandPlayers = false;
        // Only once PvP is no longer required does the hand reach Alex, dealing the same 6 damage
        // (20 to 14).
        assertTrue(UnseenHand.tryUse(steve));
        assertEquals(14.0F, alex.getHealth());
    }

    @Test
    void clientsTakeTheServersConfigOnJoinAndAfterReload() throws Exception {
        // The client's own values, before the server's config arrives.
        ReturnByDeathMod.CONFIG.checkpointTime = 5;
        TestGame.tick(client, 1);
        // One client tick brings the server's config, and its 1200 replaces the local 5.
        assertEquals(1200, ReturnByDeathMod.CONFIG.checkpointTime);

        Path file = FabricLoader.getInstance().getConfigDir().resolve("returnbydeath.json");
        // The file gets a time of 77. After /rbd reload the server sends its config again, so the
        // local 5 is overwritten once more.
        Files.writeString(file, "{\"checkpointTime\": 77}");
        server.getCommands().performPrefixedCommand(steve.createCommandSourceStack(), "/rbd reload");
        ReturnByDeathMod.CONFIG.checkpointTime = 5;
        TestGame.tick(client, 1);
        assertEquals(77, ReturnByDeathMod.CONFIG.checkpointTime);
        Files.writeString(file, RbdConfig.toJson(new RbdConfig()));
    }

    private Screen openConfigScreen() {
        // Takes the first registered Mod Menu entrypoint and opens the screen its factory builds,
        // with no parent screen.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        client.gui.setScreen(modMenu.getModConfigScreenFactory().create(null));
        return client.gui.screen();
    }

    private AbstractWidget widget(Screen screen, String label) {
        return screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private EditBox box(Screen screen, String label) {
        return (EditBox) screen.children().stream().filter(w -> w instanceof EditBox && w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    private void click(Screen screen, AbstractWidget widget) {
        // Button 0 is the left button, pressed one pixel inside the widget's top-left corner.
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, 0), false);
    }

    @Test
    void theConfigScreenEditsAndSavesTheConfigFile() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("returnbydeath.json");
        Screen screen = openConfigScreen();
        // One click turns the notice toggle on, and its label shows the new value.
        click(screen, widget(screen, "Notify Checkpoints"));
        assertEquals("Notify Checkpoints: true", widget(screen, "Notify Checkpoints").getMessage().getString());
        // 250 is above the allowed chance and is stored as 100 on save.
        box(screen, "Checkpoint Chance").setValue("250");
        List<AbstractWidget> widgets = screen.children();
        EditBox time = box(screen, "Checkpoint Time");
        time.setValue("60");
        // The widget right after the Checkpoint Time box resets that box, turning the typed 60
        // back to 1200.
        click(screen, widgets.get(widgets.indexOf(time) + 1));
        assertEquals("1200", time.getValue());

        // Save writes the file and closes the screen. RbdConfig.load then reads back the toggled
        // notice, the chance held to 100 and the time 1200.
        click(screen, widget(screen, "Save"));
        assertNull(client.gui.screen());
        RbdConfig saved = RbdConfig.load();
        assertTrue(saved.notifyCheckpoints);
        assertEquals(100, saved.checkpointChance);
        assertEquals(1200, saved.checkpointTime);

        // Cancel must leave the file's text as it was and the live config untouched, so Sleep
        // Checkpoints is still false.
        String before = Files.readString(file);
        Screen again = openConfigScreen();
        click(again, widget(again, "Sleep Checkpoints"));
        click(again, widget(again, "Cancel"));
        assertNull(client.gui.screen());
        assertEquals(before, Files.readString(file));
        assertFalse(ReturnByDeathMod.CONFIG.sleepCheckpoints);
        Files.writeString(file, RbdConfig.toJson(new RbdConfig()));
    }

    @Test
    void theConfigScreenScrollsToTheLastRowsAndHasAClientTab() {
        Screen screen = openConfigScreen();
        assertTrue(screen.children().stream().noneMatch(w -> w.getMessage().getString().startsWith("UH Require PvP")));
        // Rows further down are not among the children until scrolled to. A scroll of -20 at (320,
        // 150) brings the last row, UH Require PvP, into the list.
        screen.mouseScrolled(320.0D, 150.0D, 0.0D, -20.0D);
        assertTrue(screen.children().stream().anyMatch(w -> w.getMessage().getString().startsWith("UH Require PvP")));

        // The client tab holds only a note pointing to the host's or server's settings, and Back
        // there closes the whole screen.
        click(screen, widget(screen, "Client / Personal"));
        assertTrue(widget(screen, "No personal client options yet.").getMessage().getString().contains("host/server"));
        click(screen, widget(screen, "Back"));
        assertNull(client.gui.screen());
    }
}
