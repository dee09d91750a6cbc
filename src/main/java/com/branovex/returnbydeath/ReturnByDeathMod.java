/*
 * Server-side start of the mod: reads the config file, then runs each feature's register call in
 * turn and routes the Unseen Hand key packet to UnseenHand.tryUse. The config is loaded before any
 * register call, so any of them that reads CONFIG while registering sees the file's values, not
 * the defaults. The receiver can only take a payload whose type and codec are registered for the
 * client-to-server direction on the line before it.
 */
package com.branovex.returnbydeath;

import com.branovex.returnbydeath.command.RbdCommands;
import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.entity.RbdEntities;
import com.branovex.returnbydeath.event.AutoCheckpointManager;
import com.branovex.returnbydeath.event.BlockRewindEvents;
import com.branovex.returnbydeath.event.DeathReturnHandler;
import com.branovex.returnbydeath.event.RbdGameRules;
import com.branovex.returnbydeath.event.UnseenHand;
import com.branovex.returnbydeath.item.RbdItems;
import com.branovex.returnbydeath.network.RbdConfigSync;
import com.branovex.returnbydeath.network.UnseenHandPayload;
import com.branovex.returnbydeath.sound.RbdSounds;
import com.branovex.returnbydeath.world.WitchInteractions;
import com.branovex.returnbydeath.world.WitchShrineSpawner;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReturnByDeathMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("returnbydeath");
    /**
     * Holds defaults until onInitialize replaces it. Reloads and the client's config sync copy
     * into this object rather than swapping it.
     */
    public static RbdConfig CONFIG = new RbdConfig();

    @Override
    public void onInitialize() {
        CONFIG = RbdConfig.load();

        RbdItems.register();
        RbdSounds.register();
        RbdEntities.register();
        RbdGameRules.register();
        RbdConfigSync.register();
        DeathReturnHandler.register();
        AutoCheckpointManager.register();
        BlockRewindEvents.register();
        WitchInteractions.register();
        WitchShrineSpawner.register();
        RbdCommands.register();

        // The client's Unseen Hand key.
        PayloadTypeRegistry.serverboundPlay().register(UnseenHandPayload.TYPE, UnseenHandPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(UnseenHandPayload.TYPE, (payload, context) -> UnseenHand.tryUse(context.player()));

        LOGGER.info("Return by Death initialized.");
    }
}
