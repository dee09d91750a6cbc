// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent WARDEN_HEARTBEAT = SoundEvent.createVariableRangeEvent(Identifier.parse("entity.warden.heartbeat"));
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = SoundEvent.createVariableRangeEvent(Identifier.parse("block.sculk_shrieker.shriek"));

    private SoundEvents() {
    }
}
