/*
 * Watches advancement awards for the server player and asks AutoCheckpointManager for a checkpoint
 * when an advancement finishes. The hook runs after award returns, so the progress it reads
 * already includes the criterion just granted. A false return means nothing new was granted, such
 * as a criterion already held. For an advancement with criteria a and b, granting a saves nothing,
 * and granting b saves once.
 */
package com.branovex.returnbydeath.mixin;

import com.branovex.returnbydeath.event.AutoCheckpointManager;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {
    @Shadow
    private ServerPlayer player;

    @Shadow
    public abstract AdvancementProgress getOrStartProgress(AdvancementHolder advancement);

    // Advancement checkpoints: only when the award completes an advancement that is shown to the player.
    @Inject(method = "award", at = @At("RETURN"))
    private void returnbydeath$saveAdvancementCheckpoint(AdvancementHolder advancement, String criterionName, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return;
        if (advancement.value().display().isEmpty()) return;
        if (!getOrStartProgress(advancement).isDone()) return;
        AutoCheckpointManager.saveAdvancementCheckpoint(player);
    }
}
