// Stand-in for Minecraft's net.minecraft.server.Bootstrap: fills the vanilla registries before anything else runs.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(EntityType.PLAYER);
        Objects.requireNonNull(MobEffects.SPEED);
    }
}
