package com.branovex.returnbydeath.event;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Intercepts fatal damage with ServerLivingEntityEvents.ALLOW_DEATH.
 *
 * Returning false cancels the death, so a player who is successfully
 * returned to the saved checkpoint is kept alive.
 */
public final class DeathReturnHandler {
    private DeathReturnHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
            if (entity instanceof ServerPlayer player) {
                return !ReturnLogic.tryReturn(player, true, source);
            }
            return true;
        });
    }
}
