package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.compat.TrinketsCompat;
import com.branovex.returnbydeath.data.CheckpointData;
import com.branovex.returnbydeath.data.InventorySnapshot;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.util.RbdKeys;
import com.branovex.returnbydeath.util.RbdServerAccess;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Shared checkpoint-save logic.
 *
 * A checkpoint stores the player's current status as the state to return to.
 */
public final class CheckpointLogic {
    private CheckpointLogic() {
    }

    /**
     * Saves a checkpoint for a player using the default "manual" reason.
     *
     * This replaces any previous saved checkpoint for that player.
     */
    public static boolean saveCheckpoint(ServerPlayer player, boolean bypassUnlock) {
        return saveCheckpoint(player, bypassUnlock, "manual", true);
    }

    /**
     * Saves a checkpoint for a player.
     *
     * Captured state:
     *
     * <ul>
     * <li>dimension;</li>
     * <li>position, yaw and pitch;</li>
     * <li>health;</li>
     * <li>hunger and saturation;</li>
     * <li>XP level, XP progress and total XP;</li>
     * <li>game time and day time;</li>
     * <li>inventory;</li>
     * <li>Trinkets-compatible equipment;</li>
     * <li>active status effects;</li>
     * <li>nearby players, entities and moving blocks.</li>
     * </ul>
     *
     * @param player        the player to save.
     * @param bypassUnlock  whether the caller can bypass requireUnlockForCheckpoint,
     *                      for example for admin/debug commands.
     * @param reason        reason that selects the notification text: "manual",
     *                      "timer", "advancement", "sleep", "join", etc.
     * @param notify        whether to show a chat notification.
     * @return              true when the checkpoint was saved.
     */
    public static boolean saveCheckpoint(ServerPlayer player, boolean bypassUnlock, String reason, boolean notify) {
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) {
            return false;
        }

        RbdSavedData saved = RbdSavedData.get(server);
        PlayerRbdData data = saved.getPlayer(player.getUUID());

        if (ReturnByDeathMod.CONFIG.requireUnlockForCheckpoint && !data.unlocked && !bypassUnlock) {
            player.sendSystemMessage(Component.literal("The Witch has not marked you yet."));
            return false;
        }

        CheckpointData cp = new CheckpointData();
        cp.dimension = player.level().dimension();
        cp.dimensionId = RbdKeys.dimensionToString(cp.dimension);

        cp.x = player.getX();
        cp.y = player.getY();
        cp.z = player.getZ();
        cp.yaw = player.getYRot();
        cp.pitch = player.getXRot();
        cp.health = player.getHealth();
        cp.foodLevel = player.getFoodData().getFoodLevel();
        cp.saturation = player.getFoodData().getSaturationLevel();
        cp.xpLevel = player.experienceLevel;
        cp.xpProgress = player.experienceProgress;
        cp.totalXp = player.totalExperience;
        cp.gameTime = player.level().getGameTime();

        try {
            DimensionType dimensionType = player.level().dimensionTypeRegistration().value();
            Holder<WorldClock> clock = dimensionType.defaultClock().orElse(null);
            cp.dayTime = clock == null ? player.level().getGameTime() : server.clockManager().getTotalTicks(clock);
        } catch (Throwable ignored) {
            cp.dayTime = player.level().getGameTime();
        }

        cp.inventory = InventorySnapshot.capture(player.getInventory());
        cp.trinkets = TrinketsCompat.capture(player);

        for (MobEffectInstance effect : player.getActiveEffects()) {
            cp.effects.add(new MobEffectInstance(effect));
        }

        PlayerRewindManager.capturePlayers(player, cp);

        EntityRewindManager.captureNearbyEntities(player, cp);
        BlockRewindEvents.captureInitialMovingBlocks(player, cp);

        data.checkpoint = cp;
        data.consecutiveDeathLoops = 0;
        data.lastReturnGameTime = 0L;
        saved.dirty();

        if (notify && ReturnByDeathMod.CONFIG.notifyCheckpoints) {
            String text = switch (reason) {
                case "sleep" -> "The world grows quiet around your sleep.";
                case "advancement" -> "Something has been remembered.";
                case "timer" -> "The air feels cold for a moment.";
                case "join" -> "The world remembers your return.";
                case "witch" -> "The Witch marks this moment.";
                default -> "Checkpoint saved by admin/debug command.";
            };
            player.sendSystemMessage(Component.literal(text));
        }
        return true;
    }
}
