/*
 * Summons a Shadow Witch two blocks in front of the player on request. summonShadowWitch picks the
 * spot, and spawnWitch creates a motionless, invulnerable, persistent witch there, named so
 * WitchInteractions recognises it, with a burst of particles. Both return false when the player is
 * not in a server level or the entity cannot be created.
 */
package com.branovex.returnbydeath.world;

import com.branovex.returnbydeath.entity.RbdEntities;
import com.branovex.returnbydeath.entity.ShadowWitchEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WitchShrineSpawner {
    private WitchShrineSpawner() {
    }

    // Nothing to register; witches are only summoned on request.
    public static void register() {
    }

    public static boolean summonShadowWitch(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        BlockPos base = player.blockPosition().relative(player.getDirection(), 2);
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, base.getX(), base.getZ());
        // Step up onto a block ahead, but stay at the player's height under a roof or underground.
        BlockPos pos = new BlockPos(base.getX(), y <= base.getY() + 1 ? Math.max(base.getY(), y) : base.getY(), base.getZ());
        return spawnWitch(level, pos);
    }

    private static boolean spawnWitch(ServerLevel level, BlockPos pos) {
        ShadowWitchEntity witch = RbdEntities.SHADOW_WITCH.create(level, EntitySpawnReason.COMMAND);
        if (witch == null) return false;
        // The witch is centred on the block. Disabling its AI and making it invulnerable keep it
        // standing unharmed where it was placed, and persistence stops it from despawning.
        witch.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        witch.setYRot(0.0F);
        witch.setXRot(0.0F);
        witch.setCustomName(Component.literal(WitchInteractions.WITCH_NAME));
        witch.setCustomNameVisible(true);
        witch.setNoAi(true);
        witch.setInvulnerable(true);
        witch.setPersistenceRequired();
        level.addFreshEntity(witch);
        level.sendParticles(ParticleTypes.SCULK_SOUL, witch.getX(), witch.getY() + 1.0D, witch.getZ(), 35, 0.6D, 0.9D, 0.6D, 0.015D);
        return true;
    }
}
