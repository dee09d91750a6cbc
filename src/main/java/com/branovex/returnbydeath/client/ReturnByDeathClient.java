/*
 * Client-side start: takes over the server's config when it arrives, binds the Unseen Hand key (G
 * unless the player rebinds it) and draws the Shadow Witch with the vanilla witch renderer. The
 * key is polled at the end of every client tick, and each press sends one empty payload to the
 * server.
 */
package com.branovex.returnbydeath.client;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.entity.RbdEntities;
import com.branovex.returnbydeath.network.RbdConfigSyncPayload;
import com.branovex.returnbydeath.network.UnseenHandPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.WitchRenderer;
import net.minecraft.resources.Identifier;

public final class ReturnByDeathClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The server's config replaces the client's own.
        ClientPlayNetworking.registerGlobalReceiver(RbdConfigSyncPayload.TYPE,
            (payload, context) -> ReturnByDeathMod.CONFIG.copyFrom(RbdConfig.fromJson(payload.json())));

        KeyMapping unseenHand = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.returnbydeath.unseen_hand",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("returnbydeath", "returnbydeath"))
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This is a loop, not an if, because consumeClick gives one press at a time, so two
            // presses in one tick send two payloads.
            while (unseenHand.consumeClick()) {
                ClientPlayNetworking.send(new UnseenHandPayload());
            }
        });

        // The Shadow Witch therefore looks like an ordinary witch.
        EntityRendererRegistry.register(RbdEntities.SHADOW_WITCH, WitchRenderer::new);
    }
}
