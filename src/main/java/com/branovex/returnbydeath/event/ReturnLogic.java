/*
 * Returns a player to their saved checkpoint, either on death or on request. It checks that the
 * player may use the ability, rolls a possible mercy return and updates death-loop memory. It then
 * rewinds tracked blocks, resets world time, teleports the player and restores health, hunger,
 * inventory, XP and effects. Last, it rewinds nearby players and entities. Because player state
 * can be overwritten right after the return, it queues delayed re-restores in a static list.
 * tickDelayedPlayerStateRestores must be called once per server tick to count these down and apply
 * them.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.compat.TrinketsCompat;
import com.branovex.returnbydeath.data.CheckpointData;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.data.TrinketsSnapshot;
import com.branovex.returnbydeath.effect.RbdEffects;
import com.branovex.returnbydeath.util.RbdKeys;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;

public final class ReturnLogic {
    /**
     * One shared generator, used only for the mercy-return roll.
     */
    private static final Random RANDOM = new Random();
    /**
     * Entries store a UUID and are looked up through the player list when due, so a player who is
     * offline at that moment is skipped.
     */
    private static final List<PendingPlayerStateRestore> PENDING_PLAYER_STATE_RESTORES = new ArrayList<>();

    private ReturnLogic() {
    }

    /**
     * Each call decrements every entry. An entry queued with ticksLeft 1 fires on the next call,
     * and one queued with 5 fires on the fifth. Each entry fires once and is then removed, even if
     * its player was not found. Removal goes through the iterator because the list is changed
     * during the loop.
     */
    public static void tickDelayedPlayerStateRestores(MinecraftServer server) {
        if (server == null || PENDING_PLAYER_STATE_RESTORES.isEmpty()) {
            return;
        }

        Iterator<PendingPlayerStateRestore> iterator = PENDING_PLAYER_STATE_RESTORES.iterator();

        while (iterator.hasNext()) {
            PendingPlayerStateRestore pending = iterator.next();
            pending.ticksLeft--;

            if (pending.ticksLeft > 0) {
                continue;
            }

            ServerPlayer target = server.getPlayerList().getPlayer(pending.playerUuid);

            if (target != null) {
                restoreEffects(target, pending.effects);

                if (pending.trinkets != null) {
                    TrinketsCompat.restore(target, pending.trinkets);
                }

                // Fire, fall distance and motion are cleared again in case they built up after the
                // teleport. hurtMarked makes the server push the zeroed velocity to the client.
                target.clearFire();
                target.fallDistance = 0.0F;
                target.setDeltaMovement(Vec3.ZERO);
                target.hurtMarked = true;

                // Only the 5-tick entry queued for a mercy return sets both flags.
                if (pending.applyReturnStatusEffects && pending.mercyReturn) {
                    RbdEffects.applyReturnStatusEffects(target, true);
                }
            }

            iterator.remove();
        }
    }

    /**
     * With no damage source, a death return stores the generic "pain, but not its shape" hint.
     */
    public static boolean tryReturn(ServerPlayer player, boolean fromDeath) {
        return tryReturn(player, fromDeath, null);
    }

    /**
     * Returns false and leaves the player in place when there is no server, the ability is locked,
     * there is no checkpoint, or the saved dimension is gone. A missing checkpoint is reported
     * only for manual returns, not deaths.
     */
    public static boolean tryReturn(ServerPlayer player, boolean fromDeath, DamageSource damageSource) {
        MinecraftServer server = RbdServerAccess.server(player);

        if (server == null) {
            return false;
        }

        RbdSavedData saved = RbdSavedData.get(server);
        var data = saved.getPlayer(player.getUUID());
        // The clamped level is written back into the saved data.
        data.rbdLevel = RbdProgression.clampLevel(data.rbdLevel);

        if (!hasReturnByDeath(data)) {
            return false;
        }

        CheckpointData cp = data.checkpoint;

        if (cp == null) {
            if (!fromDeath) {
                player.sendSystemMessage(Component.literal("No Return by Death checkpoint exists."));
            }

            return false;
        }

        long now = player.level().getGameTime();
        // This is evaluated before updateLoopMemory, so shouldMercyReturn sees the previous return
        // time and loop count. Short-circuiting means the random roll happens only on a death
        // return where progression grants mercy.
        boolean mercyReturn = fromDeath && RbdProgression.hasMercyReturn(data) && shouldMercyReturn(data, now);

        if (fromDeath) {
            data.lastMemoryHint = buildLingeringMemoryHint(damageSource);
            updateLoopMemory(data, now);
        }

        if (cp.dimension == null) {
            // The dimension key is resolved lazily from its stored string id and cached on the
            // checkpoint.
            cp.dimension = RbdKeys.dimensionFromString(cp.dimensionId);
        }

        ServerLevel targetLevel = server.getLevel(cp.dimension);

        if (targetLevel == null) {
            player.sendSystemMessage(Component.literal("Saved dimension no longer exists. Return by Death failed safely."));
            return false;
        }

        // Before reverting the recent timeline, track explosive blocks that are about to disappear.
        BlockRewindEvents.captureExplosiveThreatBaselines(player, cp);
        BlockRewindEvents.removeFailedTimelineExplosives(player, cp);

        // Capture any moved lifted blocks BEFORE removing/restoring them.
        BlockRewindEvents.scanMovingTimelineBlocks(player, cp);
        BlockRewindEvents.restoreTrackedBlocks(player, cp);

        // A negative dayTime means no time was saved, so the time is left alone. If the clock API
        // throws, the fallback command sets only the day time, not the game time.
        if (cp.dayTime >= 0L) {
            try {
                Holder<WorldClock> clock = targetLevel.dimensionTypeRegistration().value().defaultClock().orElse(null);

                if (clock != null) {
                    server.clockManager().setTotalTicks(clock, cp.dayTime);
                }

                if (targetLevel.getLevelData() instanceof ServerLevelData levelData) {
                    levelData.setGameTime(cp.gameTime);
                }
            } catch (Throwable ignored) {
                try {
                    // Fallback when the clock API is unavailable: set the time by command.
                    server.getCommands().performPrefixedCommand(
                            server.createCommandSourceStack().withSuppressedOutput(),
                            "time set " + cp.dayTime
                    );
                } catch (Throwable ignoredToo) {
                    // Fail safely: never crash the server over time-of-day compatibility.
                }
            }
        }

        player.clearFire();
        player.fallDistance = 0.0F;
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;

        // An empty relative set makes the coordinates and rotation absolute.
        player.teleportTo(
                targetLevel,
                cp.x,
                cp.y,
                cp.z,
                Set.of(),
                cp.yaw,
                cp.pitch,
                false
        );

        // Stop the player's momentum after teleport too.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;

        // A stored health of 0 or less means full health. The result is clamped to the range 1 to
        // max health. For example, with max 20, a stored 30 gives 20 and a stored 0.5 gives 1.
        player.setHealth(Math.max(1.0F, Math.min(player.getMaxHealth(), cp.health <= 0.0F ? player.getMaxHealth() : cp.health)));

        // A stored food level of 0 or less becomes 20, while saturation is used as stored.
        player.getFoodData().setFoodLevel(cp.foodLevel <= 0 ? 20 : cp.foodLevel);
        player.getFoodData().setSaturation(cp.saturation);

        // Inventory and trinkets are restored only together, and only when the config allows it
        // and a snapshot exists. Both are then re-applied at 1 and 5 ticks.
        if (ReturnByDeathMod.CONFIG.restoreInventory && cp.inventory != null) {
            cp.inventory.restore(player.getInventory());
            TrinketsCompat.restore(player, cp.trinkets);

            // Restore again shortly after the return so the checkpoint snapshot keeps priority.
            PENDING_PLAYER_STATE_RESTORES.add(new PendingPlayerStateRestore(player.getUUID(), cp.effects, 1, cp.trinkets));
            PENDING_PLAYER_STATE_RESTORES.add(new PendingPlayerStateRestore(player.getUUID(), cp.effects, 5, cp.trinkets));
        }

        if (ReturnByDeathMod.CONFIG.restoreXp) {
            player.experienceLevel = cp.xpLevel;
            player.experienceProgress = cp.xpProgress;
            player.totalExperience = cp.totalXp;
        }

        // Effects are restored now and queued again at 1 and 5 ticks, whatever the inventory
        // setting. Each restore wipes all effects before re-adding them, so repeated runs leave
        // the same result.
        restoreEffects(player, cp.effects);

        // Reapply the effects once the player state has settled.
        PENDING_PLAYER_STATE_RESTORES.add(new PendingPlayerStateRestore(player.getUUID(), cp.effects, 1));

        // This entry is queued after the inventory entries, so on tick 5 it runs last. Within it,
        // the effect wipe and re-add come before the status effects are applied, so those status
        // effects survive.
        if (mercyReturn) {
            // Rare mercy return: apply the return status effects with the delayed restore.
            PENDING_PLAYER_STATE_RESTORES.add(new PendingPlayerStateRestore(player.getUUID(), cp.effects, 5, true, true));
        } else {
            PENDING_PLAYER_STATE_RESTORES.add(new PendingPlayerStateRestore(player.getUUID(), cp.effects, 5));
        }

        PlayerRewindManager.restorePlayers(player, cp);
        EntityRewindManager.restoreNearbyEntities(player, cp);

        // The return cooldown is cleared and the automatic checkpoint timer restarts from this
        // moment.
        data.cooldownUntilGameTime = 0L;
        AutoCheckpointManager.resetAutomaticCheckpointTimer(player, data);

        saved.dirty();
        RbdEffects.playReturnEffects(player, mercyReturn, false);
        sendLingeringMemory(player, data);

        return true;
    }

    /**
     * All effects are removed even when restoring is disabled, so with that setting off the player
     * returns with no effects. Each instance is copied, leaving the checkpoint's list untouched.
     */
    private static void restoreEffects(ServerPlayer player, List<MobEffectInstance> checkpointEffects) {
        player.removeAllEffects();

        if (!ReturnByDeathMod.CONFIG.restoreStatusEffects) {
            return;
        }

        for (MobEffectInstance effect : checkpointEffects) {
            player.addEffect(new MobEffectInstance(effect));
        }
    }

    /**
     * A null unlock mode counts as "automatic", and the comparison ignores case. Any other mode
     * needs data.unlocked unless allReturnByDeath is on.
     */
    private static boolean hasReturnByDeath(PlayerRbdData data) {
        String mode = ReturnByDeathMod.CONFIG.unlockMode == null
                ? "automatic"
                : ReturnByDeathMod.CONFIG.unlockMode.toLowerCase(Locale.ROOT);

        return ReturnByDeathMod.CONFIG.allReturnByDeath
                || mode.equals("automatic")
                || data.unlocked;
    }

    /**
     * The window is in seconds times 20 ticks, with a minimum of 1 second. For example, 30 s gives
     * 600 ticks: a death 500 ticks after the last return increments the count, while one 700 ticks
     * after resets it to 1. A lastReturnGameTime of 0 counts as no previous return.
     */
    private static void updateLoopMemory(PlayerRbdData data, long now) {
        long window = Math.max(1, ReturnByDeathMod.CONFIG.deathLoopWindowSeconds) * 20L;

        if (data.lastReturnGameTime > 0L && now - data.lastReturnGameTime <= window) {
            data.consecutiveDeathLoops++;
        } else {
            data.consecutiveDeathLoops = 1;
        }

        data.lastReturnGameTime = now;
    }

    /**
     * The loop test uses the count this death would reach, hence the +1. For example, with 3
     * required and 2 recorded within the window, 3 >= 3 passes. The chance is clamped to 0..100
     * and nextInt(100) yields 0..99, so 100 always succeeds and 0 never does.
     */
    private static boolean shouldMercyReturn(PlayerRbdData data, long now) {
        if (!ReturnByDeathMod.CONFIG.enableRareMercyReturn) {
            return false;
        }

        if (ReturnByDeathMod.CONFIG.rareMercyRequiresDeathLoop) {
            int required = Math.max(1, ReturnByDeathMod.CONFIG.deathLoopCountForMercyChance);
            long window = Math.max(1, ReturnByDeathMod.CONFIG.deathLoopWindowSeconds) * 20L;
            boolean inLoop = data.lastReturnGameTime > 0L
                    && now - data.lastReturnGameTime <= window
                    && data.consecutiveDeathLoops + 1 >= required;

            if (!inLoop) {
                return false;
            }
        }

        int chance = Math.max(0, Math.min(100, ReturnByDeathMod.CONFIG.rareMercyReturnChance));
        return chance > 0 && RANDOM.nextInt(100) < chance;
    }

    /**
     * The hint is sent only when hints are enabled, the player's progression grants lingering
     * memory, and a non-blank hint was stored.
     */
    private static void sendLingeringMemory(ServerPlayer player, PlayerRbdData data) {
        if (!ReturnByDeathMod.CONFIG.enableLingeringMemoryHints) {
            return;
        }

        if (!RbdProgression.hasLingeringMemory(data)) {
            return;
        }

        if (data.lastMemoryHint == null || data.lastMemoryHint.isBlank()) {
            return;
        }

        player.sendSystemMessage(Component.literal(data.lastMemoryHint));
    }

    /**
     * Matches substrings of the source's lowercased string form, checked in the order listed, with
     * the first match winning. For example, text containing both "fire" and "player" yields the
     * smoke line.
     */
    private static String buildLingeringMemoryHint(DamageSource source) {
        if (source == null) {
            return "You remember pain, but not its shape.";
        }

        String id = String.valueOf(source).toLowerCase(Locale.ROOT);

        if (id.contains("lava")) {
            return "You remember heat below your feet.";
        }

        if (id.contains("fire") || id.contains("burn")) {
            return "You remember smoke in your lungs.";
        }

        if (id.contains("fall")) {
            return "You remember the ground rushing upward.";
        }

        if (id.contains("explosion")) {
            return "You remember a flash, then silence.";
        }

        if (id.contains("arrow") || id.contains("trident")) {
            return "You remember something sharp from far away.";
        }

        if (id.contains("drown")) {
            return "You remember water filling your chest.";
        }

        if (id.contains("starve")) {
            return "You remember your body failing you.";
        }

        if (id.contains("magic") || id.contains("wither")) {
            return "You remember a curse biting deeper than steel.";
        }

        if (id.contains("mob") || id.contains("player")) {
            return "You remember hostile eyes closing in.";
        }

        if (id.contains("cramming") || id.contains("suffocation") || id.contains("inwall")) {
            return "You remember the world crushing you.";
        }

        return "You remember danger, but the memory is blurred.";
    }

    /**
     * Holds one delayed restore. The effects are deep-copied at creation, so later changes to the
     * checkpoint's list do not alter it. ticksLeft is the only field that changes.
     */
    private static final class PendingPlayerStateRestore {
        final UUID playerUuid;
        final List<MobEffectInstance> effects;
        final boolean applyReturnStatusEffects;
        final boolean mercyReturn;
        final TrinketsSnapshot trinkets;
        int ticksLeft;

        /**
         * Both flags default to false and trinkets to null; a null trinkets snapshot skips the
         * trinket restore when the entry fires.
         */
        PendingPlayerStateRestore(UUID playerUuid, List<MobEffectInstance> effects, int ticksLeft) {
            this(playerUuid, effects, ticksLeft, false, false, null);
        }

        PendingPlayerStateRestore(UUID playerUuid, List<MobEffectInstance> effects, int ticksLeft, TrinketsSnapshot trinkets) {
            this(playerUuid, effects, ticksLeft, false, false, trinkets);
        }

        PendingPlayerStateRestore(UUID playerUuid, List<MobEffectInstance> effects, int ticksLeft, boolean applyReturnStatusEffects, boolean mercyReturn) {
            this(playerUuid, effects, ticksLeft, applyReturnStatusEffects, mercyReturn, null);
        }

        PendingPlayerStateRestore(UUID playerUuid, List<MobEffectInstance> effects, int ticksLeft, boolean applyReturnStatusEffects, boolean mercyReturn, TrinketsSnapshot trinkets) {
            this.playerUuid = playerUuid;
            this.effects = new ArrayList<>();

            for (MobEffectInstance effect : effects) {
                this.effects.add(new MobEffectInstance(effect));
            }

            this.ticksLeft = ticksLeft;
            this.applyReturnStatusEffects = applyReturnStatusEffects;
            this.mercyReturn = mercyReturn;
            this.trinkets = trinkets;
        }
    }
}
