// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the sources the mod asks for.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource playerAttack(Player attacker) {
        return new DamageSource("player", attacker);
    }
}
