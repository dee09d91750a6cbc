// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: it never swells here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public boolean isIgnited() {
        // Fixed here; Minecraft's is true after flint and steel lights it.
        return false;
    }

    public int getSwellDir() {
        return -1;
    }
}
