/*
 * Captures a server player's position, facing, health, hunger, experience, inventory, trinkets and
 * active effects into one object, and later writes them back. capture reads everything from the
 * live player and copies each effect. restore resolves the dimension, teleports, clamps the vital
 * stats and then reapplies inventory, experience and effects as the config allows. Transient
 * fields are left out by serializers that honour the keyword, so a reloaded snapshot has a null
 * dimension key and an empty effect list, and restore falls back to dimensionId.
 */
package com.branovex.returnbydeath.data;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.compat.TrinketsCompat;
import com.branovex.returnbydeath.util.RbdKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Player snapshot:
 * coordinates, health, food, inventory, trinkets, active status effects, dimension and experience.
 */
public class PlayerSnapshotData {
    public UUID playerUuid;
    /**
     * Runtime key; after a reload it is null and restore rebuilds it from dimensionId.
     */
    public transient ResourceKey<Level> dimension;
    /**
     * Serializable form of the dimension; the overworld default applies only when nothing else
     * sets it.
     */
    public String dimensionId = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public float health;
    public int foodLevel;
    public float saturation;
    public int xpLevel;
    public float xpProgress;
    public int totalXp;
    public InventorySnapshot inventory;
    public TrinketsSnapshot trinkets;
    /**
     * Holds independent copies of the player's effects.
     */
    public final transient List<MobEffectInstance> effects = new ArrayList<>();

    public static PlayerSnapshotData capture(ServerPlayer player) {
        PlayerSnapshotData out = new PlayerSnapshotData();
        out.playerUuid = player.getUUID();
        out.dimension = player.level().dimension();
        out.dimensionId = RbdKeys.dimensionToString(out.dimension);
        out.x = player.getX();
        out.y = player.getY();
        out.z = player.getZ();
        out.yaw = player.getYRot();
        out.pitch = player.getXRot();
        out.health = player.getHealth();
        out.foodLevel = player.getFoodData().getFoodLevel();
        out.saturation = player.getFoodData().getSaturationLevel();
        out.xpLevel = player.experienceLevel;
        out.xpProgress = player.experienceProgress;
        out.totalXp = player.totalExperience;
        out.inventory = InventorySnapshot.capture(player.getInventory());
        out.trinkets = TrinketsCompat.capture(player);

        for (MobEffectInstance effect : player.getActiveEffects()) {
            // Copied so that the player's live instances, which tick down, do not change the
            // snapshot.
            out.effects.add(new MobEffectInstance(effect));
        }

        return out;
    }

    public void restore(MinecraftServer server, ServerPlayer player) {
        // Rebuilt lazily and cached, so the string is parsed at most once per snapshot object.
        if (dimension == null) {
            dimension = RbdKeys.dimensionFromString(dimensionId);
        }

        ServerLevel targetLevel = server.getLevel(dimension);
        // If the dimension is not loaded, restore does nothing at all: the player is neither moved
        // nor given back any stats.
        if (targetLevel == null) {
            return;
        }

        // Clear leftover fire, fall distance and momentum before the position jump.
        player.clearFire();
        player.fallDistance = 0.0D;
        player.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the server push the zeroed velocity to the client.
        player.hurtMarked = true;

        // Teleport with the saved yaw/pitch.
        player.teleportTo(targetLevel, x, y, z, Set.of(), yaw, pitch, false);
        // Motion is cleared again because the teleport itself can leave velocity behind.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;

        // Health is clamped to 1..max, and a non-positive saved value means full health. With max
        // 20: a saved 0 gives 20, 0.5 gives 1, and 30 gives 20.
        player.setHealth(Math.max(1.0f, Math.min(player.getMaxHealth(), health <= 0.0f ? player.getMaxHealth() : health)));
        // A food level of 0 or less becomes 20; saturation is written back unclamped.
        player.getFoodData().setFoodLevel(foodLevel <= 0 ? 20 : foodLevel);
        player.getFoodData().setSaturation(saturation);

        // Trinkets are restored only together with the inventory, under the same flag.
        if (ReturnByDeathMod.CONFIG.restoreInventory && inventory != null) {
            inventory.restore(player.getInventory());
            TrinketsCompat.restore(player, trinkets);
        }
        if (ReturnByDeathMod.CONFIG.restoreXp) {
            player.experienceLevel = xpLevel;
            player.experienceProgress = xpProgress;
            player.totalExperience = totalXp;
        }

        // Existing effects are removed whatever the config says, so with restoreStatusEffects off
        // the player returns with no effects.
        player.removeAllEffects();
        if (ReturnByDeathMod.CONFIG.restoreStatusEffects) {
            for (MobEffectInstance effect : effects) {
                // Each restore adds fresh copies, so the same snapshot can be restored more than
                // once without sharing instances with the player.
                player.addEffect(new MobEffectInstance(effect));
            }
        }

        // The final reset leaves the player with no fire, fall distance or motion, whatever the
        // preceding steps did.
        player.clearFire();
        player.fallDistance = 0.0D;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
    }
}
