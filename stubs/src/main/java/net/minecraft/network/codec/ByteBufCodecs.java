// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the string codec the mod's payload uses.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Also on unit(): ignores the value; Minecraft's unit codec throws when the value is not the given
 * instance.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(RegistryFriendlyByteBuf buffer) {
            return buffer.readUtf();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, String value) {
            buffer.writeUtf(value);
        }
    };

    private ByteBufCodecs() {
    }
}
