// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt: explodes when its fuse runs out.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (--fuse > 0) return;
        discard();
        new ServerExplosion((ServerLevel) level, this, position(), 4.0F).explode();
    }
}
