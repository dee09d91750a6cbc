/*
 * Builds the /rbd command tree and sends each leaf to a handler that calls into the checkpoint,
 * return, progression, witch and config code. Handlers reply through the command source and return
 * 1 when they acted or 0 when the action was refused; Brigadier reports that number as the
 * command's result. Handlers that change a player's saved data mark that data dirty afterwards.
 * Handlers that need a player call getPlayerOrException, so from the server console they fail with
 * an error instead of acting.
 */
package com.branovex.returnbydeath.command;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.config.RbdConfig;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.event.AutoCheckpointManager;
import com.branovex.returnbydeath.event.BlockRewindEvents;
import com.branovex.returnbydeath.event.CheckpointLogic;
import com.branovex.returnbydeath.event.RbdProgression;
import com.branovex.returnbydeath.event.ReturnLogic;
import com.branovex.returnbydeath.event.UnseenHand;
import com.branovex.returnbydeath.network.RbdConfigSync;
import com.branovex.returnbydeath.world.WitchInteractions;
import com.branovex.returnbydeath.world.WitchShrineSpawner;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /rbd commands. Those that change a curse, the world or the config are for operators.
 */
public final class RbdCommands {
    private RbdCommands() {
    }

    public static void register() {
        // Fabric calls this each time a command dispatcher is built, so the whole tree is added to
        // every new dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> {
            // Permission level 2. A requirement sits on a literal and covers everything below it,
            // so both debug subcommands are gated through debug. The witch literal has no
            // requirement, so talk and requirement are open to every player.
            var operators = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
            dispatcher.register(Commands.literal("rbd")
                .then(Commands.literal("checkpoint").requires(operators)
                    .executes(context -> checkpoint(context.getSource())))
                .then(Commands.literal("return").requires(operators)
                    .executes(context -> returnNow(context.getSource())))
                .then(Commands.literal("unlock").requires(operators)
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> unlock(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("reset").requires(operators)
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> reset(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("level").requires(operators)
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 5))
                            .executes(context -> setLevel(context.getSource(), EntityArgument.getPlayer(context, "player"),
                                IntegerArgumentType.getInteger(context, "level"))))))
                .then(Commands.literal("witch")
                    .then(Commands.literal("summon").requires(operators)
                        .executes(context -> summonWitch(context.getSource())))
                    .then(Commands.literal("talk")
                        .executes(context -> {
                            // The result is 1 whatever the interaction did; its outcome is not
                            // checked here.
                            WitchInteractions.interactWithNearest(context.getSource().getPlayerOrException());
                            return 1;
                        }))
                    .then(Commands.literal("requirement")
                        .executes(context -> {
                            WitchInteractions.tellRequirement(context.getSource().getPlayerOrException());
                            return 1;
                        })))
                .then(Commands.literal("reload").requires(operators)
                    .executes(context -> reload(context.getSource())))
                .then(Commands.literal("debug").requires(operators)
                    .then(Commands.literal("explosions")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                            .executes(context -> debugExplosions(context.getSource(), BoolArgumentType.getBool(context, "enabled")))))
                    .then(Commands.literal("status")
                        .executes(context -> {
                            context.getSource().sendSuccess(() -> Component.literal(BlockRewindEvents.debugStatus()), false);
                            return 1;
                        }))));
        });
    }

    /**
     * Finds the player's record by UUID in the server's saved data. A caller that changes the
     * record must call dirty itself.
     */
    private static PlayerRbdData data(ServerPlayer player) {
        return RbdSavedData.get(player.level().getServer()).getPlayer(player.getUUID());
    }

    private static int checkpoint(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The true argument is passed on unchanged. A false result becomes a failure message and
        // result 0; on success, sendSuccess with true also shows the message to other operators.
        if (!CheckpointLogic.saveCheckpoint(player, true)) {
            source.sendFailure(Component.literal("The checkpoint could not be saved."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Checkpoint saved for " + player.getName().getString() + "."), true);
        return 1;
    }

    private static int returnNow(CommandSourceStack source) throws CommandSyntaxException {
        // Only a refused return is reported here; a success sends no message from this handler.
        if (!ReturnLogic.tryReturn(source.getPlayerOrException(), false)) {
            source.sendFailure(Component.literal("No return happened."));
            return 0;
        }
        return 1;
    }

    // Unlock mode op_only: commands decide who has Return by Death.
    private static int unlock(CommandSourceStack source, ServerPlayer target) {
        PlayerRbdData data = data(target);
        data.unlocked = true;
        // Math.max keeps a higher level and raises a lower one: rbdLevel 3 stays 3, and rbdLevel 0
        // becomes 1.
        RbdProgression.setLevel(data, Math.max(1, data.rbdLevel));
        // The record was changed in place, so without dirty the change may be lost when the world
        // saves.
        RbdSavedData.get(source.getServer()).dirty();
        source.sendSuccess(() -> Component.literal(target.getName().getString() + " now has Return by Death."), true);
        return 1;
    }

    private static int reset(CommandSourceStack source, ServerPlayer target) {
        // This changes the same record object the saved data holds, which is why the saved data is
        // marked dirty next.
        data(target).resetCurse();
        RbdSavedData.get(source.getServer()).dirty();
        source.sendSuccess(() -> Component.literal(target.getName().getString() + "'s curse was reset."), true);
        return 1;
    }

    private static int setLevel(CommandSourceStack source, ServerPlayer target, int level) {
        PlayerRbdData data = data(target);
        // Read before setLevel changes the record, so announceAwakeningIfNeeded can compare the
        // old level with the new one.
        int oldLevel = data.rbdLevel;
        RbdProgression.setLevel(data, level);
        UnseenHand.announceAwakeningIfNeeded(target, data, oldLevel);
        RbdSavedData.get(source.getServer()).dirty();
        // Names data.rbdLevel as setLevel stored it, not the raw argument, so the message shows
        // the level that was kept.
        source.sendSuccess(() -> Component.literal(target.getName().getString() + ": " + RbdProgression.levelName(data.rbdLevel) + "."), true);
        return 1;
    }

    private static int summonWitch(CommandSourceStack source) throws CommandSyntaxException {
        // The config check comes first, so with the NPC turned off no spawn is tried, even by
        // operators.
        if (!ReturnByDeathMod.CONFIG.witchNpcEnabled) {
            source.sendFailure(Component.literal("The Shadow Witch NPC is disabled."));
            return 0;
        }
        if (!WitchShrineSpawner.summonShadowWitch(source.getPlayerOrException())) {
            source.sendFailure(Component.literal("The Shadow Witch could not appear here."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("The Shadow Witch appears."), true);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        // Copies the newly read file into the existing CONFIG object, so code holding that object
        // sees the new values. The schedule rebuild and the sync to clients come after the copy,
        // so both run with the reloaded values.
        ReturnByDeathMod.CONFIG.copyFrom(RbdConfig.load());
        AutoCheckpointManager.forceRescheduleAutomaticCheckpoints(source.getServer());
        RbdConfigSync.sendToAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Return by Death config reloaded."), true);
        return 1;
    }

    private static int debugExplosions(CommandSourceStack source, boolean enabled) {
        BlockRewindEvents.setDebugExplosions(enabled);
        source.sendSuccess(() -> Component.literal("Explosion debug " + (enabled ? "enabled" : "disabled") + "."), true);
        return 1;
    }
}
