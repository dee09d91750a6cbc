/*
 * Reads the explosion's level, centre and radius through shadowed accessors and hands them to
 * BlockRewindEvents as explode starts. The capture receives a sphere, not a block list, because at
 * that point the explosion has not yet worked out which blocks it will break.
 */
package com.branovex.returnbydeath.mixin;

import com.branovex.returnbydeath.event.BlockRewindEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {
    @Shadow
    public abstract ServerLevel level();

    @Shadow
    public abstract Vec3 center();

    @Shadow
    public abstract float radius();

    // Explosion hook: the blocks in reach are saved for every checkpoint before they are blown up.
    @Inject(method = "explode", at = @At("HEAD"))
    private void returnbydeath$captureExplosion(CallbackInfoReturnable<Integer> cir) {
        Vec3 center = center();
        BlockRewindEvents.captureExplosionForActiveCheckpoints(level(), center.x, center.y, center.z, radius());
    }
}
