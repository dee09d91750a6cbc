/*
 * Server side of an ability that pulls and damages the nearest living entity in a narrow cone in
 * front of the player. tryUse checks, in order, the config switch, unlock and level, a per-player
 * cooldown kept in saved data, a target, and a hunger-or-health cost. Because of this order
 * nothing is charged when there is no target. On success it applies the pull and damage, records
 * the use time and plays sound and particles. Failure messages share a separate timestamp that
 * limits them to one per second. announceAwakeningIfNeeded sends a one-time notice when a level
 * change crosses the required level.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.sound.RbdSounds;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class UnseenHand {
    private UnseenHand() {
    }

    public static boolean tryUse(ServerPlayer player) {
        if (!ReturnByDeathMod.CONFIG.enableUnseenHand) {
            actionBar(player, "Unseen Hand is disabled.");
            return false;
        }

        MinecraftServer server = RbdServerAccess.server(player);

        if (server == null || !(player.level() instanceof ServerLevel level)) {
            return false;
        }

        var data = RbdSavedData.get(server).getPlayer(player.getUUID());
        data.rbdLevel = RbdProgression.clampLevel(data.rbdLevel);

        // The required level is at least 1, even if the config sets 0.
        int required = Math.max(1, ReturnByDeathMod.CONFIG.unseenHandRequiredLevel);

        // The unlock flag and the level must both be met.
        if (!data.unlocked || data.rbdLevel < required) {
            throttledMessage(player, data, level.getGameTime(), "The Witch has not granted you that authority.");
            return false;
        }

        long now = level.getGameTime();
        long cooldownSeconds = Math.max(0, ReturnByDeathMod.CONFIG.unseenHandCooldownSeconds);
        long cooldownTicks = cooldownSeconds * 20L;

        // A cooldown of 0 disables the check. The remaining seconds round up: for example, with 10
        // s (200 ticks) and the last use 150 ticks ago, left = (50 + 19) / 20 = 3.
        if (cooldownTicks > 0L && now - data.lastUnseenHandUseGameTime < cooldownTicks) {
            long left = ((cooldownTicks - (now - data.lastUnseenHandUseGameTime)) + 19L) / 20L;
            throttledMessage(player, data, now, "Unseen Hand is still twisting back into shape (" + left + "s).");
            return false;
        }

        Optional<LivingEntity> target = findTarget(player);

        if (target.isEmpty()) {
            throttledMessage(player, data, now, "The unseen hand finds nothing to grasp.");
            return false;
        }

        // The cost is charged only after a target is found, so a miss costs nothing.
        if (!payCost(player)) {
            throttledMessage(player, data, now, "Your body cannot pay the price.");
            return false;
        }

        LivingEntity victim = target.get();
        // Points from the victim toward the player, with length set by the pull strength. Only its
        // horizontal parts are used, and a fixed upward push of 0.25 is added.
        Vec3 pull = player.position().subtract(victim.position()).normalize().scale(ReturnByDeathMod.CONFIG.unseenHandPullStrength);
        victim.setDeltaMovement(victim.getDeltaMovement().add(pull.x, 0.25D, pull.z));

        // If hurt throws, health is lowered directly by the same amount, floored at 0.
        try {
            victim.hurt(player.damageSources().playerAttack(player), ReturnByDeathMod.CONFIG.unseenHandDamage);
        } catch (Throwable ignored) {
            victim.setHealth(Math.max(0.0F, victim.getHealth() - ReturnByDeathMod.CONFIG.unseenHandDamage));
        }

        // The cooldown starts only after a successful use.
        data.lastUnseenHandUseGameTime = now;
        RbdSavedData.get(server).dirty();

        if (ReturnByDeathMod.CONFIG.unseenHandSound) {
            // Each sound has its own try, so a failure in one does not skip the other.
            try {
                level.playSound(null, player.blockPosition(), RbdSounds.UNSEEN_HAND, SoundSource.PLAYERS, 1.0F, 0.8F);
            } catch (Throwable ignored) {
            }

            try {
                level.playSound(null, victim.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 0.5F, 0.65F);
            } catch (Throwable ignored) {
            }
        }

        if (ReturnByDeathMod.CONFIG.unseenHandParticles) {
            spawnLineParticles(level, player.getEyePosition(), victim.getEyePosition());
        }

        actionBar(player, "An unseen force reaches out.");
        return true;
    }

    /**
     * The notice fires only when the level moves from below the required level to at or above it,
     * and only once per player because of the announced flag.
     */
    public static void announceAwakeningIfNeeded(ServerPlayer player, PlayerRbdData data, int oldLevel) {
        if (data == null) {
            return;
        }

        int required = Math.max(1, ReturnByDeathMod.CONFIG.unseenHandRequiredLevel);

        if (!ReturnByDeathMod.CONFIG.enableUnseenHand) {
            return;
        }

        if (oldLevel >= required || data.rbdLevel < required) {
            return;
        }

        if (data.unseenHandUnlockAnnounced) {
            return;
        }

        data.unseenHandUnlockAnnounced = true;
        actionBar(player, "RBD V awakened: Forbidden Authority. Press Unseen Hand key.");
    }

    /**
     * Sends at most one message per 20 ticks per player. With null data there is no throttle.
     */
    private static void throttledMessage(ServerPlayer player, PlayerRbdData data, long now, String message) {
        if (data != null) {
            if (now - data.lastUnseenHandFeedbackGameTime < 20L) {
                return;
            }

            data.lastUnseenHandFeedbackGameTime = now;
        }

        actionBar(player, message);
    }

    private static void actionBar(ServerPlayer player, String text) {
        Component message = Component.literal(text).withStyle(ChatFormatting.DARK_PURPLE);

        // The true flag shows the message on the action bar; if that call fails, it goes to chat.
        try { player.sendSystemMessage(message, true); }
        catch (Throwable ignored) { player.sendSystemMessage(message); }
    }

    /**
     * Food is spent first. If there is not enough, health pays instead, but only if at least 1
     * health would remain above the cost. For example, with cost 6, food 4 and health cost 4,
     * health 5 fails and 5.5 succeeds.
     */
    private static boolean payCost(ServerPlayer player) {
        int cost = Math.max(0, ReturnByDeathMod.CONFIG.unseenHandHungerCost);

        if (cost <= 0) {
            return true;
        }

        int food = player.getFoodData().getFoodLevel();

        if (food >= cost) {
            player.getFoodData().setFoodLevel(food - cost);
            return true;
        }

        float healthCost = Math.max(0.0F, ReturnByDeathMod.CONFIG.unseenHandHealthFallbackCost);

        if (player.getHealth() > healthCost + 1.0F) {
            player.setHealth(player.getHealth() - healthCost);
            return true;
        }

        return false;
    }

    private static Optional<LivingEntity> findTarget(ServerPlayer player) {
        double range = Math.max(1, ReturnByDeathMod.CONFIG.unseenHandRange);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // The box, stretched along the look direction and padded by 2.5, is only a coarse
        // prefilter; the cone test makes the real choice.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(2.5D);

        List<LivingEntity> candidates = player.level().getEntitiesOfClass(
                LivingEntity.class,
                box,
                entity -> entity != player && entity.isAlive() && canTargetEntity(player, entity)
        );

        return candidates.stream()
                .filter(entity -> isInFrontCone(eye, look, entity.getEyePosition(), range))
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)));
    }

    /**
     * Non-players can always be targeted. Players need the config switch and, if required, PvP
     * enabled.
     */
    private static boolean canTargetEntity(ServerPlayer caster, LivingEntity target) {
        if (!(target instanceof Player)) {
            return true;
        }

        if (!ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers) {
            return false;
        }

        if (!ReturnByDeathMod.CONFIG.requirePvpForUnseenHandPlayers) {
            return true;
        }

        return isPvpAllowed(RbdServerAccess.server(caster));
    }

    private static boolean isPvpAllowed(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        try {
            // The method is looked up by reflection, and any exception or non-Boolean result
            // counts as PvP off.
            Object value = server.getClass().getMethod("isPvpAllowed").invoke(server);
            return value instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isInFrontCone(Vec3 eye, Vec3 look, Vec3 target, double range) {
        Vec3 diff = target.subtract(eye);
        double dist = diff.length();

        // Distance is measured eye to eye. Points nearer than 0.001 are rejected before
        // normalizing.
        if (dist > range || dist <= 0.001D) {
            return false;
        }

        double dot = diff.normalize().dot(look);
        // 0.92 is the cosine of the cone's half-angle, roughly 23 degrees off the look direction.
        return dot > 0.92D;
    }

    private static void spawnLineParticles(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 diff = to.subtract(from);

        // Eighteen points with t running from 0 to 1 inclusive, so both eyes get a particle.
        for (int i = 0; i < 18; i++) {
            double t = i / 17.0D;
            Vec3 p = from.add(diff.scale(t));
            level.sendParticles(ParticleTypes.SCULK_SOUL, p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.01D);
        }
    }
}
