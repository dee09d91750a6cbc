// Stand-in for Minecraft's net.minecraft.world.level.ServerExplosion: clears a ball of blocks and hurts what stands near.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    /** Returns how many blocks were blown up. */
    public int explode() {
        int blown = 0;
        BlockPos middle = BlockPos.containing(center.x, center.y, center.z);
        int reach = (int) Math.ceil(radius);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = middle.offset(dx, dy, dz);
                    // Every non-air block whose centre lies within the radius goes, whatever its
                    // blast resistance; Minecraft casts rays that sturdier blocks stop.
                    if (Vec3.atCenterOf(pos).distanceTo(center) > radius || level.getBlockState(pos).isAir()) continue;
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    blown++;
                }
            }
        }

        double diameter = radius * 2.0D;
        DamageSource damage = new DamageSource("explosion", source);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(
                center.x - diameter, center.y - diameter, center.z - diameter, center.x + diameter, center.y + diameter, center.z + diameter), e -> true)) {
            // Exposure is taken as full; Minecraft also scales impact by how much of the entity
            // the blast can see.
            double impact = 1.0D - entity.position().distanceTo(center) / diameter;
            if (impact > 0.0D) entity.hurt(damage, (float) ((impact * impact + impact) / 2.0D * 7.0D * diameter + 1.0D));
        }
        return blown;
    }
}
