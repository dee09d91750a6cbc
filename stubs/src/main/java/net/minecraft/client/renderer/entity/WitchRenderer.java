// Stand-in for Minecraft's net.minecraft.client.renderer.entity.WitchRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.monster.Witch;

public class WitchRenderer extends EntityRenderer<Witch> {
    public WitchRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
