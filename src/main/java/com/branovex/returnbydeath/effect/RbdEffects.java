/*
 * Plays server-side feedback when a player returns: a chat line chosen by game time, optional
 * sounds, sculk soul particles, and for Mercy Return a heavier sound set plus protective effects.
 * The shorter overloads default to a normal return and to applying status effects. Each step is
 * gated by ReturnByDeathMod.CONFIG flags, and sound and effect calls are wrapped so that a failure
 * skips only that step. applyReturnStatusEffects repeats the same gates, so it behaves the same
 * when called on its own.
 */
package com.branovex.returnbydeath.effect;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.sound.RbdSounds;

import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class RbdEffects {
    /**
     * Shared, unseeded source for particle offsets only.
     */
    private static final Random RANDOM = new Random();

    private RbdEffects() {
    }

    public static void playReturnEffects(ServerPlayer player) {
        playReturnEffects(player, false);
    }

    public static void playReturnEffects(ServerPlayer player, boolean mercyReturn) {
        playReturnEffects(player, mercyReturn, true);
    }

    /**
     * Plays the return message, sounds and particles. For Mercy Return with heavy effects enabled,
     * the status effects are applied only when applyStatusEffects is set.
     */
    public static void playReturnEffects(ServerPlayer player, boolean mercyReturn, boolean applyStatusEffects) {
        // With creepy effects off nothing is played, not even the chat message.
        if (!ReturnByDeathMod.CONFIG.enableCreepyEffects) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Game time modulo 3 picks the line; for example, tick 1001 gives 2, so the third message
        // is used.
        String message = mercyReturn ? mercyMessage(level.getGameTime()) : normalMessage(level.getGameTime());
        player.sendSystemMessage(Component.literal(message));

        // Despite its name, this flag gates the base sounds for Mercy Return as well.
        if (ReturnByDeathMod.CONFIG.normalReturnPlaysSound) {
            try {
                // Short return-by-death jingle. This is the softer/default return sound.
                level.playSound(null, player.blockPosition(), RbdSounds.RETURN_BY_DEATH, SoundSource.PLAYERS, 1.0F, 1.0F);
            } catch (Throwable ignored) {
                // A missing sound must not break respawn handling.
            }

            // Quieter Warden heartbeat layer.
            try {
                level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.45F, 0.65F);
            } catch (Throwable ignored) {
                // Missing sounds should never break respawn handling.
            }
        }

        // A normal return spawns 24 particles within ±0.8 blocks horizontally and up to 1.4 above
        // the feet; Mercy Return spawns 120 within ±1.6 blocks and up to 2.8 above.
        int particles = mercyReturn ? 120 : 24;
        for (int i = 0; i < particles; i++) {
            double ox = (RANDOM.nextDouble() - 0.5D) * (mercyReturn ? 3.2D : 1.6D);
            double oy = RANDOM.nextDouble() * (mercyReturn ? 2.8D : 1.4D);
            double oz = (RANDOM.nextDouble() - 0.5D) * (mercyReturn ? 3.2D : 1.6D);
            // Each call emits one particle with a tiny vertical spread and speed 0.01, so it stays
            // near its random offset.
            level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                player.getX() + ox,
                player.getY() + oy,
                player.getZ() + oz,
                1,
                0.0D,
                0.01D,
                0.0D,
                0.01D
            );
        }

        // Normal returns stop here; everything below needs Mercy Return with heavy effects
        // enabled.
        if (!mercyReturn) return;
        if (!ReturnByDeathMod.CONFIG.mercyReturnHasHeavyEffects) return;

        // Heavier sound set, only for Mercy Return.
        try {
            level.playSound(null, player.blockPosition(), RbdSounds.RETURN_BY_DEATH_MERCY, SoundSource.PLAYERS, 1.2F, 0.9F);
        } catch (Throwable ignored) {
            // Missing sounds should never break respawn handling.
        }

        try {
            level.playSound(null, player.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.9F, 0.55F);
        } catch (Throwable ignored) {
            // Missing sounds should never break respawn handling.
        }

        // Callers pass false to apply the effects separately through applyReturnStatusEffects.
        if (applyStatusEffects) {
            applyReturnStatusEffects(player, true);
        }
    }

    /**
     * Applies blindness, darkness and protective effects, only for the heavier Mercy Return experience.
     */
    public static void applyReturnStatusEffects(ServerPlayer player, boolean mercyReturn) {
        // The gates are repeated so a direct call gives the same result as going through
        // playReturnEffects.
        if (!mercyReturn) return;
        if (!ReturnByDeathMod.CONFIG.enableCreepyEffects) return;
        if (!ReturnByDeathMod.CONFIG.mercyReturnHasHeavyEffects) return;

        // Durations are in ticks: 60 is three seconds of blindness and 80 is four seconds of
        // darkness.
        tryAddEffect(player, "BLINDNESS", 60, 0);
        tryAddEffect(player, "DARKNESS", 80, 0);
        // invincibilitySeconds is raised to at least 1 and turned into ticks: 5 seconds gives 100
        // ticks, and 0 or less gives 20. Amplifier 4 is Resistance V, which in vanilla blocks all
        // resistible damage.
        tryAddEffect(player, "RESISTANCE", Math.max(1, ReturnByDeathMod.CONFIG.invincibilitySeconds) * 20, 4);
        tryAddEffect(player, "FIRE_RESISTANCE", Math.max(1, ReturnByDeathMod.CONFIG.invincibilitySeconds) * 20, 0);
        tryAddEffect(player, "REGENERATION", Math.max(1, ReturnByDeathMod.CONFIG.invincibilitySeconds) * 20, 1);
    }

    private static void tryAddEffect(ServerPlayer player, String field, int duration, int amplifier) {
        try {
            // Looks up a static MobEffects field by name; if the field is absent or the cast
            // fails, the exception is swallowed and that effect alone is skipped. The flags mean
            // not ambient, no particles and a visible icon.
            Object holder = MobEffects.class.getField(field).get(null);
            player.addEffect(new MobEffectInstance(
                (Holder) holder,
                duration,
                amplifier,
                false,
                false,
                true
            ));
        } catch (Throwable ignored) {
            // If an effect field is absent, skip it.
        }
    }

    private static String normalMessage(long gameTime) {
        // For non-negative game time the remainder is 0, 1 or 2, so the default case covers 2.
        return switch ((int) (gameTime % 3L)) {
            case 0 -> "Return by Death.";
            case 1 -> "The world forgets, but you remember.";
            default -> "The Witch's scent lingers...";
        };
    }

    private static String mercyMessage(long gameTime) {
        return switch ((int) (gameTime % 3L)) {
            case 0 -> "The Witch refuses your ending.";
            case 1 -> "Something reaches through the loop.";
            default -> "For one breath, death loosens its grip.";
        };
    }
}
