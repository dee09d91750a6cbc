/*
 * Network message that carries the configuration as a single JSON string from server to client.
 * type() returns the shared TYPE, which links each instance to the codec registered for it.
 */
package com.branovex.returnbydeath.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RbdConfigSyncPayload(String json) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("returnbydeath", "config_sync");
    public static final CustomPacketPayload.Type<RbdConfigSyncPayload> TYPE =
        new CustomPacketPayload.Type<>(ID);

    /**
     * The codec writes and reads only the json field as a UTF-8 string, so the string is limited
     * by that codec's default maximum length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RbdConfigSyncPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            RbdConfigSyncPayload::json,
            RbdConfigSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
