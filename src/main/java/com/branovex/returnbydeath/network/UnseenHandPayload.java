/*
 * A payload type with no fields, keyed by the returnbydeath:unseen_hand id. Its unit codec writes
 * nothing to the buffer and decodes to the instance given to it, so the packet's arrival is the
 * whole message.
 */
package com.branovex.returnbydeath.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sent by the client when the Unseen Hand key is pressed.
 */
public record UnseenHandPayload() implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("returnbydeath", "unseen_hand");
    public static final CustomPacketPayload.Type<UnseenHandPayload> TYPE =
        new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, UnseenHandPayload> CODEC =
        StreamCodec.unit(new UnseenHandPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
