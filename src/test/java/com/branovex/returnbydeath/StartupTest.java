/*
 * Checks what the mod's start does: it reads an existing config file, where keys left out keep
 * their defaults, writes a missing one with the defaults, and registers the sigil item, three
 * sounds and the Shadow Witch entity type. The config file is written before TestGame.start runs
 * the entry points, so startup reads it.
 */
package com.branovex.returnbydeath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.entity.ShadowWitchEntity;
import com.branovex.returnbydeath.item.WitchsSigilItem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

class StartupTest {
    @BeforeAll
    static void startWithAConfigFile(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/returnbydeath.json"), "{\"unlockMode\": \"automatic\", \"checkpointTime\": 90}");
        // start with a folder runs the main entry points even if an earlier test class already
        // started the mod, so they read this file.
        TestGame.start(dir);
    }

    @Test
    void startLoadsTheExistingConfigFile() {
        assertEquals("automatic", ReturnByDeathMod.CONFIG.unlockMode);
        assertEquals(90, ReturnByDeathMod.CONFIG.checkpointTime);
        // Keys absent from the file, such as blockRewindRadius, keep the value a new RbdConfig
        // has.
        assertEquals(new RbdConfig().blockRewindRadius, ReturnByDeathMod.CONFIG.blockRewindRadius);
    }

    @Test
    void missingConfigFileIsWrittenWithTheDefaults(@TempDir Path other) throws Exception {
        // Points the loader at an empty folder so load finds no file there.
        FabricLoader.getInstance().setGameDir(other);
        RbdConfig loaded = RbdConfig.load();
        Path file = other.resolve("config/returnbydeath.json");
        assertTrue(Files.exists(file));
        // The written file must match toJson of a default RbdConfig exactly, character for
        // character.
        assertEquals(RbdConfig.toJson(new RbdConfig()), Files.readString(file));
        assertEquals("witch", loaded.unlockMode);
    }

    @Test
    void startRegistersTheSigilTheSoundsAndTheShadowWitch() {
        assertInstanceOf(WitchsSigilItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("returnbydeath:witchs_sigil")));
        for (String sound : new String[] {"return_by_death", "return_by_death_mercy", "unseen_hand"}) {
            assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("returnbydeath", sound)), sound);
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("returnbydeath:shadow_witch"));
        // The type has its default attributes: a Shadow Witch can be created, with a witch's health.
        ShadowWitchEntity witch = (ShadowWitchEntity) type.create(TestGame.newServer("Steve").overworld(), EntitySpawnReason.COMMAND);
        assertEquals(26.0F, witch.getHealth());
    }
}
