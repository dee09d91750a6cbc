/*
 * Holds every tunable setting as a public field and maps it to and from JSON with one shared Gson
 * instance. load reads "returnbydeath.json" in the Fabric config directory, or writes a new file
 * of defaults when none exists. save writes the same path back. toJson and fromJson handle config
 * text passed around in memory. copyFrom overwrites an existing instance field by field, so
 * holders of that reference see new values without swapping objects. Every read path falls back to
 * a fresh default instance rather than returning null.
 */
package com.branovex.returnbydeath.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class RbdConfig {
    /**
     * Field initializers are the defaults. They are written into a newly created file and kept for
     * any key a JSON document leaves out, because Gson builds the object through the implicit
     * no-arg constructor before filling in fields.
     */
    public int cooldownSeconds = 0;
    public int invincibilitySeconds = 4;

    public boolean restoreInventory = true;
    public boolean restoreXp = true;
    public boolean restoreStatusEffects = true;
    public boolean requireUnlockForCheckpoint = false;
    public boolean enableCreepyEffects = true;

    public boolean enableBlockRewind = true;
    /**
     * No method here checks ranges, so a negative or zero radius or cap read from the file reaches
     * callers unchanged.
     */
    public int blockRewindRadius = 64;
    public int maxTrackedBlockChanges = 20_000;

    public boolean enableEntityRewind = true;
    public int entityRewindRadius = 64;
    public int maxTrackedEntitySnapshots = 1_000;
    public boolean restoreDroppedItems = true;
    public boolean restoreMobs = true;
    public boolean restoreProjectiles = true;
    public boolean restoreVehiclesAndDecorations = true;

    public boolean randomCheckpoints = true;
    public boolean achievementCheckpoints = true;
    public boolean sleepCheckpoints = false;
    public boolean notifyCheckpoints = false;
    public int checkpointTime = 1200;
    public int checkpointRandomness = 300;
    public int checkpointChance = 80;
    public boolean allReturnByDeath = false;

    public boolean shrineGenerationEnabled = true;
    public boolean witchNpcEnabled = true;

    public int shrineChancePerChunk = 70;
    public boolean legacyShrineSpawnerEnabled = false;
    /**
     * Free text. Nothing here compares it against a set of allowed modes, and
     * multiplayerRewindMode is handled the same way.
     */
    public String unlockMode = "witch";

    public boolean allowWitchStrengthening = true;
    public boolean witchDisappearsAfterInteraction = true;
    public boolean witchUpgradeRequiresOfferings = true;
    public boolean witchUpgradeOncePerEncounter = true;

    /**
     * Item ids are kept as plain strings and are not resolved here, so a misspelt id still loads
     * without error.
     */
    public String level2OfferingItem = "minecraft:amethyst_shard";
    public int level2OfferingCount = 4;
    public String level3OfferingItem = "minecraft:echo_shard";
    public int level3OfferingCount = 2;
    public String level4OfferingItem = "minecraft:recovery_compass";
    public int level4OfferingCount = 1;
    public String level5OfferingItem = "minecraft:nether_star";
    public int level5OfferingCount = 1;

    public boolean enableRareMercyReturn = true;
    public int rareMercyReturnChance = 2;
    public boolean rareMercyRequiresDeathLoop = true;
    public int deathLoopCountForMercyChance = 5;
    public int deathLoopWindowSeconds = 45;

    public boolean normalReturnPlaysSound = true;
    public boolean normalReturnHasHeavyEffects = false;
    public boolean mercyReturnHasHeavyEffects = true;

    public boolean trackMovingTimelineEntities = true;
    public boolean trackPlayerCausedActionsGlobally = true;
    public int movingRewindRadius = 64;

    public int maxRbdLevel = 5;
    public boolean mercyRequiresRbdLevel = true;
    public int mercyMinimumRbdLevel = 3;
    public int levelFourBlockRewindRadius = 128;
    public int levelFourEntityRewindRadius = 128;
    public int levelFourMovingRewindRadius = 128;

    public boolean enableLingeringMemoryHints = true;
    public boolean enableUnseenHand = true;
    public int unseenHandRequiredLevel = 5;
    public int unseenHandRange = 12;
    public float unseenHandDamage = 6.0F;
    public int unseenHandCooldownSeconds = 8;
    public int unseenHandHungerCost = 3;
    public float unseenHandHealthFallbackCost = 2.0F;
    public double unseenHandPullStrength = 1.2D;
    public boolean unseenHandParticles = true;
    public boolean unseenHandSound = true;

    public boolean trackContainersTouchedByPlayer = true;
    public boolean trackDroppedItems = true;
    public boolean trackItemPickups = true;
    public boolean deleteTimelineItemEntitiesOnReturn = true;
    public int maxTrackedContainerSnapshots = 256;

    public boolean multiplayerPlayerRewind = true;
    public String multiplayerRewindMode = "nearby";
    public boolean unseenHandAffectsPlayers = true;
    public boolean requirePvpForUnseenHandPlayers = true;

    /**
     * Static, so Gson leaves it out of the serialized config. Pretty printing writes one key per
     * line, which keeps the file easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Returns a usable config in every case that reaches the IOException handler.
     */
    public static RbdConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("returnbydeath.json");

        try {
            // On first run the defaults are written and returned in the same call. This branch
            // does not create the config directory, unlike save.
            if (Files.notExists(path)) {
                RbdConfig created = new RbdConfig();
                // If this write fails, the catch below returns another default instance, so the
                // game still starts with defaults even though no file was saved.
                Files.writeString(path, GSON.toJson(created));
                return created;
            }

            RbdConfig loaded = GSON.fromJson(Files.readString(path), RbdConfig.class);
            // Gson yields null for an empty file or the literal text null, and that case is
            // replaced with defaults.
            return loaded == null ? new RbdConfig() : loaded;
        } catch (IOException ex) {
            // Read or write failures are not reported; the caller just gets defaults.
            return new RbdConfig();
        }
    }

    public static String toJson(RbdConfig config) {
        // A null argument serializes a default instance, so the result always contains the full
        // set of keys.
        return GSON.toJson(config == null ? new RbdConfig() : config);
    }

    /**
     * Catches Throwable, so null, empty or malformed text all end up as a default instance rather
     * than an exception. Example: "{\"cooldownSeconds\":10}" gives cooldownSeconds 10, and every
     * other field keeps its initializer.
     */
    public static RbdConfig fromJson(String json) {
        try {
            RbdConfig parsed = GSON.fromJson(json, RbdConfig.class);
            return parsed == null ? new RbdConfig() : parsed;
        } catch (Throwable ignored) {
            return new RbdConfig();
        }
    }

    /**
     * Copies every public setting field onto this instance, leaving the object identity unchanged.
     * A field added to the class but not added here keeps its old value after a copy. The static
     * GSON is not touched.
     */
    public void copyFrom(RbdConfig other) {
        // A null source leaves the current values as they are, rather than resetting them to
        // defaults.
        if (other == null) return;
        this.cooldownSeconds = other.cooldownSeconds;
        this.invincibilitySeconds = other.invincibilitySeconds;
        this.restoreInventory = other.restoreInventory;
        this.restoreXp = other.restoreXp;
        this.restoreStatusEffects = other.restoreStatusEffects;
        this.requireUnlockForCheckpoint = other.requireUnlockForCheckpoint;
        this.enableCreepyEffects = other.enableCreepyEffects;
        this.enableBlockRewind = other.enableBlockRewind;
        this.blockRewindRadius = other.blockRewindRadius;
        this.maxTrackedBlockChanges = other.maxTrackedBlockChanges;
        this.enableEntityRewind = other.enableEntityRewind;
        this.entityRewindRadius = other.entityRewindRadius;
        this.maxTrackedEntitySnapshots = other.maxTrackedEntitySnapshots;
        this.restoreDroppedItems = other.restoreDroppedItems;
        this.restoreMobs = other.restoreMobs;
        this.restoreProjectiles = other.restoreProjectiles;
        this.restoreVehiclesAndDecorations = other.restoreVehiclesAndDecorations;
        this.randomCheckpoints = other.randomCheckpoints;
        this.achievementCheckpoints = other.achievementCheckpoints;
        this.sleepCheckpoints = other.sleepCheckpoints;
        this.notifyCheckpoints = other.notifyCheckpoints;
        this.checkpointTime = other.checkpointTime;
        this.checkpointRandomness = other.checkpointRandomness;
        this.checkpointChance = other.checkpointChance;
        this.allReturnByDeath = other.allReturnByDeath;
        this.shrineGenerationEnabled = other.shrineGenerationEnabled;
        this.witchNpcEnabled = other.witchNpcEnabled;
        this.shrineChancePerChunk = other.shrineChancePerChunk;
        this.legacyShrineSpawnerEnabled = other.legacyShrineSpawnerEnabled;
        // String fields share the same reference as the source; Java strings are immutable, so
        // both objects stay independent.
        this.unlockMode = other.unlockMode;
        this.allowWitchStrengthening = other.allowWitchStrengthening;
        this.witchDisappearsAfterInteraction = other.witchDisappearsAfterInteraction;
        this.witchUpgradeRequiresOfferings = other.witchUpgradeRequiresOfferings;
        this.witchUpgradeOncePerEncounter = other.witchUpgradeOncePerEncounter;
        this.level2OfferingItem = other.level2OfferingItem;
        this.level2OfferingCount = other.level2OfferingCount;
        this.level3OfferingItem = other.level3OfferingItem;
        this.level3OfferingCount = other.level3OfferingCount;
        this.level4OfferingItem = other.level4OfferingItem;
        this.level4OfferingCount = other.level4OfferingCount;
        this.level5OfferingItem = other.level5OfferingItem;
        this.level5OfferingCount = other.level5OfferingCount;
        this.enableRareMercyReturn = other.enableRareMercyReturn;
        this.rareMercyReturnChance = other.rareMercyReturnChance;
        this.rareMercyRequiresDeathLoop = other.rareMercyRequiresDeathLoop;
        this.deathLoopCountForMercyChance = other.deathLoopCountForMercyChance;
        this.deathLoopWindowSeconds = other.deathLoopWindowSeconds;
        this.normalReturnPlaysSound = other.normalReturnPlaysSound;
        this.normalReturnHasHeavyEffects = other.normalReturnHasHeavyEffects;
        this.mercyReturnHasHeavyEffects = other.mercyReturnHasHeavyEffects;
        this.trackMovingTimelineEntities = other.trackMovingTimelineEntities;
        this.trackPlayerCausedActionsGlobally = other.trackPlayerCausedActionsGlobally;
        this.movingRewindRadius = other.movingRewindRadius;
        this.maxRbdLevel = other.maxRbdLevel;
        this.mercyRequiresRbdLevel = other.mercyRequiresRbdLevel;
        this.mercyMinimumRbdLevel = other.mercyMinimumRbdLevel;
        this.levelFourBlockRewindRadius = other.levelFourBlockRewindRadius;
        this.levelFourEntityRewindRadius = other.levelFourEntityRewindRadius;
        this.levelFourMovingRewindRadius = other.levelFourMovingRewindRadius;
        this.enableLingeringMemoryHints = other.enableLingeringMemoryHints;
        this.enableUnseenHand = other.enableUnseenHand;
        this.unseenHandRequiredLevel = other.unseenHandRequiredLevel;
        this.unseenHandRange = other.unseenHandRange;
        this.unseenHandDamage = other.unseenHandDamage;
        this.unseenHandCooldownSeconds = other.unseenHandCooldownSeconds;
        this.unseenHandHungerCost = other.unseenHandHungerCost;
        this.unseenHandHealthFallbackCost = other.unseenHandHealthFallbackCost;
        this.unseenHandPullStrength = other.unseenHandPullStrength;
        this.unseenHandParticles = other.unseenHandParticles;
        this.unseenHandSound = other.unseenHandSound;
        this.trackContainersTouchedByPlayer = other.trackContainersTouchedByPlayer;
        this.trackDroppedItems = other.trackDroppedItems;
        this.trackItemPickups = other.trackItemPickups;
        this.deleteTimelineItemEntitiesOnReturn = other.deleteTimelineItemEntitiesOnReturn;
        this.maxTrackedContainerSnapshots = other.maxTrackedContainerSnapshots;
        this.multiplayerPlayerRewind = other.multiplayerPlayerRewind;
        this.multiplayerRewindMode = other.multiplayerRewindMode;
        this.unseenHandAffectsPlayers = other.unseenHandAffectsPlayers;
        this.requirePvpForUnseenHandPlayers = other.requirePvpForUnseenHandPlayers;
    }

    /**
     * Uses the same path as load, so a config saved here is what the next load reads.
     */
    public static void save(RbdConfig config) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("returnbydeath.json");
        try {
            // Creates the config directory if it is missing, so the write below does not fail on a
            // fresh install.
            Files.createDirectories(path.getParent());
            // A null config is written as the text null, which load later turns back into
            // defaults.
            Files.writeString(path, GSON.toJson(config));
        } catch (IOException ignored) {
        }
    }
}
