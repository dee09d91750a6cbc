/*
 * Records block states near players who hold a checkpoint, so a restore can put those blocks back
 * and remove item drops and explosive entities left in the area. Fabric break and use hooks,
 * periodic scans and explosion captures fill four collections on each CheckpointData:
 * blockChanges, observedBlockStates, explosionBlockStates and timelineAreaBlockStates. Recorded
 * changes fan out through forEachAffectedCheckpoint to every checkpoint whose owner is the actor
 * or whose player snapshots list the actor. restoreTrackedBlocks writes the saved states back,
 * queues repeat restores and cleanups, then empties the checkpoint's collections.
 * tickDelayedBlockRestores drains those queues, so it must be called repeatedly for the delayed
 * work to happen. The static queues and debug counters are shared by every caller.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.BlockChangeData;
import com.branovex.returnbydeath.data.CheckpointData;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.PlayerSnapshotData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class BlockRewindEvents {
    /**
     * Gates only the logger output; the last-message text and the counters update whether this is
     * on or off.
     */
    public static boolean DEBUG_EXPLOSIONS = false;
    /**
     * Counters start at zero when the class loads and are only read back through debugStatus; they
     * are not saved with the world data.
     */
    private static long DEBUG_SCAN_FOUND = 0;
    private static long DEBUG_HOOK_FIRED = 0;
    private static long DEBUG_BLOCKS_SAVED = 0;
    private static long DEBUG_RESTORE_CALLS = 0;
    private static long DEBUG_BLOCKS_RESTORED = 0;
    /**
     * Overwritten by every debug call, so debugStatus can show the latest event even while logging
     * is off.
     */
    private static String DEBUG_LAST_MESSAGE = "No explosion debug events yet.";

    /**
     * Each entry counts down on calls to tickDelayedBlockRestores and is removed once it has run.
     */
    private static final List<PendingBlockRestore> PENDING_BLOCK_RESTORES = new ArrayList<>();
    /**
     * Same countdown as the restore queue, but entries only remove drops and explosives and change
     * no blocks.
     */
    private static final List<PendingFailedTimelineCleanup> PENDING_FAILED_TIMELINE_CLEANUPS = new ArrayList<>();

    private BlockRewindEvents() {}

    /**
     * The flag is set before debug runs, so enabling logs the message, while disabling only stores
     * it as the last message.
     */
    public static void setDebugExplosions(boolean enabled) {
        DEBUG_EXPLOSIONS = enabled;
        debug("Explosion debug " + (enabled ? "enabled" : "disabled") + ".");
    }

    /**
     * Builds a one-line summary of the flag, every counter and the last message, quoting the
     * message in single quotes.
     */
    public static String debugStatus() {
        return "explosionDebug=" + DEBUG_EXPLOSIONS
                + ", scansFound=" + DEBUG_SCAN_FOUND
                + ", hooksFired=" + DEBUG_HOOK_FIRED
                + ", blocksSaved=" + DEBUG_BLOCKS_SAVED
                + ", restoreCalls=" + DEBUG_RESTORE_CALLS
                + ", blocksRestored=" + DEBUG_BLOCKS_RESTORED
                + ", last='" + DEBUG_LAST_MESSAGE + "'";
    }

    /**
     * Any failure in the logger is swallowed, so debug output can never abort a capture or restore
     * that calls this.
     */
    private static void debug(String message) {
        DEBUG_LAST_MESSAGE = message;
        if (!DEBUG_EXPLOSIONS) return;
        try {
            ReturnByDeathMod.LOGGER.info("[RBD DEBUG] " + message);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The countdown is counted in calls to this method, not in real time. An entry queued with 5
     * runs on the fifth call after it was queued. Restores run before cleanup-only entries within
     * the same call.
     */
    public static void tickDelayedBlockRestores(MinecraftServer server) {
        if (server == null) return;

        if (!PENDING_BLOCK_RESTORES.isEmpty()) {
            Iterator<PendingBlockRestore> it = PENDING_BLOCK_RESTORES.iterator();
            while (it.hasNext()) {
                PendingBlockRestore pending = it.next();
                // Decrementing before the test means an entry queued with 1 runs on the very next
                // call rather than the one after.
                pending.ticksLeft--;
                if (pending.ticksLeft > 0) continue;

                // The restore uses the entry's own copied maps, so the later clearing of the
                // checkpoint's collections does not empty it.
                restoreBlockSnapshot(server, pending.dimension, pending.explosionStates, pending.observedStates, pending.blockChanges, pending.keepUuids);
                cleanupFailedTimelineDropsAndExplosives(server, pending.dimension, pending.x, pending.y, pending.z, pending.radius, pending.keepUuids);
                // Removing through the iterator lets finished entries leave the list while it is
                // being walked.
                it.remove();
            }
        }

        if (!PENDING_FAILED_TIMELINE_CLEANUPS.isEmpty()) {
            Iterator<PendingFailedTimelineCleanup> it = PENDING_FAILED_TIMELINE_CLEANUPS.iterator();
            while (it.hasNext()) {
                PendingFailedTimelineCleanup pending = it.next();
                pending.ticksLeft--;
                if (pending.ticksLeft > 0) continue;
                cleanupFailedTimelineDropsAndExplosives(server, pending.dimension, pending.x, pending.y, pending.z, pending.radius, pending.keepUuids);
                it.remove();
            }
        }
    }

    /**
     * Holds one delayed re-application of a restore. The constructor copies each map, list and set
     * it is given, so the three entries that restoreTrackedBlocks queues from the same collections
     * never share mutable state with one another or with the checkpoint.
     */
    private static final class PendingBlockRestore {
        final ResourceKey<Level> dimension;
        final Map<BlockPos, BlockState> explosionStates;
        final Map<BlockPos, BlockState> observedStates;
        final List<BlockChangeData> blockChanges;
        final double x;
        final double y;
        final double z;
        final int radius;
        final Set<UUID> keepUuids;
        /**
         * Calls left before this entry runs; it is the only field that changes after construction.
         */
        int ticksLeft;

        PendingBlockRestore(ResourceKey<Level> dimension, Map<BlockPos, BlockState> explosionStates, Map<BlockPos, BlockState> observedStates, List<BlockChangeData> blockChanges, int ticksLeft, double x, double y, double z, int radius, Set<UUID> keepUuids) {
            this.dimension = dimension;
            this.explosionStates = new HashMap<>(explosionStates);
            this.observedStates = new HashMap<>(observedStates);
            this.blockChanges = new ArrayList<>(blockChanges);
            this.ticksLeft = ticksLeft;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.keepUuids = new HashSet<>(keepUuids);
        }
    }

    /**
     * Holds one delayed drop-and-explosive cleanup of a cube centred on x, y, z with half-width
     * radius. The keep set is copied so later changes to the checkpoint's UUID set do not affect
     * it.
     */
    private static final class PendingFailedTimelineCleanup {
        final ResourceKey<Level> dimension;
        final double x;
        final double y;
        final double z;
        final int radius;
        final Set<UUID> keepUuids;
        int ticksLeft;

        PendingFailedTimelineCleanup(ResourceKey<Level> dimension, double x, double y, double z, int radius, int ticksLeft, Set<UUID> keepUuids) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.ticksLeft = ticksLeft;
            this.keepUuids = new HashSet<>(keepUuids);
        }
    }

    /**
     * Hooks run before the world changes, so the state they record is the one a restore should
     * bring back.
     */
    public static void register() {
        // The break event fires before the block is removed, so the current state is passed as
        // both old and new; only the old state is used when restoring. Returning true lets every
        // break go ahead.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof ServerPlayer sp) {
                recordChange(sp, pos, state, state, blockEntity);
            }

            return true;
        });

        // Records the clicked block and its neighbour before the interaction resolves, then
        // captures baselines around both. Returning PASS leaves the interaction to the remaining
        // handlers and normal handling.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (player instanceof ServerPlayer sp) {
                BlockPos clicked = hitResult.getBlockPos();
                recordChange(sp, clicked, world.getBlockState(clicked), world.getBlockState(clicked), world.getBlockEntity(clicked));
                if (ReturnByDeathMod.CONFIG.trackContainersTouchedByPlayer) {
                    recordContainerTouch(sp, clicked);
                }

                // The neighbour on the clicked face is where a placed block would land, so its
                // pre-placement state is recorded too.
                BlockPos placePos = clicked.relative(hitResult.getDirection());
                recordChange(sp, placePos, world.getBlockState(placePos), world.getBlockState(placePos), world.getBlockEntity(placePos));
                captureInteractionBaseline(sp, clicked);
                // snapshotExplosionArea clamps the radius to 24 and skips positions it has already
                // saved. The radius-12 calls therefore save the nearer sphere first, and the
                // radius-32 calls then add only the shell from 13 to 24 blocks out. These
                // baselines go only into the actor's own checkpoint.
                captureExplosionBaselineAround(sp, clicked, 12);
                captureExplosionBaselineAround(sp, placePos, 12);
                captureExplosionBaselineAround(sp, clicked, 32);
                captureExplosionBaselineAround(sp, placePos, 32);
            }

            return InteractionResult.PASS;
        });
    }

    /**
     * Only blocks whose block entity is a Container are tracked. Each affected checkpoint adds the
     * position once, up to maxTrackedContainerSnapshots. It also records a block change carrying a
     * block-entity snapshot so the contents can be rebuilt. If that change is skipped by the
     * distance, cap or already-tracked rules, the position stays listed without a snapshot, and
     * restoreTrackedBlocks empties that container.
     */
    public static void recordContainerTouch(ServerPlayer player, BlockPos pos) {
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        if (!(player.level().getBlockEntity(pos) instanceof Container)) return;

        RbdSavedData saved = RbdSavedData.get(server);
        forEachAffectedCheckpoint(player, saved, (data, cp) -> {
            // A linear scan over the list keeps each position in touchedContainers at most once.
            if (cp.touchedContainers.stream().anyMatch(p -> p.equals(pos))) return;
            if (cp.touchedContainers.size() >= ReturnByDeathMod.CONFIG.maxTrackedContainerSnapshots) return;

            cp.touchedContainers.add(pos.immutable());
            recordChangeIntoCheckpoint(player, data, cp, pos, player.level().getBlockState(pos), player.level().getBlockState(pos), player.level().getBlockEntity(pos));
        });

        // Marks the saved data dirty even when no checkpoint was changed, so it is written on the
        // next save.
        saved.dirty();
    }

    /**
     * Passes the change to every checkpoint the actor belongs to, then marks the saved data dirty
     * so it is persisted.
     */
    public static void recordChange(ServerPlayer player, BlockPos pos, BlockState oldState, BlockState newState, BlockEntity oldBlockEntity) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        forEachAffectedCheckpoint(player, saved, (data, cp) -> recordChangeIntoCheckpoint(player, data, cp, pos, oldState, newState, oldBlockEntity));
        saved.dirty();
    }

    /**
     * Only the first change at a position is kept, so oldState is the earliest state seen since
     * the checkpoint and a restore returns to it. Outside global tracking, a change must lie
     * within three times the owner's block radius in Manhattan distance; for a radius of 8, that
     * is at most 24 blocks.
     */
    private static void recordChangeIntoCheckpoint(ServerPlayer actor, PlayerRbdData data, CheckpointData cp, BlockPos pos, BlockState oldState, BlockState newState, BlockEntity oldBlockEntity) {
        if (cp == null || cp.dimension == null || !cp.dimension.equals(actor.level().dimension())) return;

        if (!ReturnByDeathMod.CONFIG.trackPlayerCausedActionsGlobally) {
            BlockPos center = BlockPos.containing(cp.x, cp.y, cp.z);
            int radius = RbdProgression.effectiveBlockRadius(data);
            if (center.distManhattan(pos) > radius * 3) return;
        }

        // Once the cap is reached, new positions are dropped silently, but already-recorded ones
        // are unaffected.
        if (cp.blockChanges.size() >= ReturnByDeathMod.CONFIG.maxTrackedBlockChanges) return;

        // The dimension test repeats the one above and always passes here; the position match is
        // what rejects duplicates.
        boolean alreadyTracked = cp.blockChanges.stream().anyMatch(c -> c.dimension().equals(actor.level().dimension()) && c.pos().equals(pos));
        if (alreadyTracked) return;

        CompoundTag oldBlockEntityTag = snapshotBlockEntity(actor, oldBlockEntity);
        cp.blockChanges.add(new BlockChangeData(actor.level().dimension(), pos.immutable(), oldState, newState, oldBlockEntityTag));

        // Touching TNT-like blocks also snapshots the surrounding sphere, which is clamped to
        // radius 24, so a later blast there can be undone.
        if (isExplosiveBlock(oldState) || isExplosiveBlock(newState)) {
            snapshotExplosionArea(actor, cp, pos, 32);
        }
    }


    /**
     * Saves the block entity with full metadata and returns a copy of the tag. It returns null
     * when there is no actor or block entity, or when saving throws. A null tag means
     * restoreTrackedBlocks treats the container as having no snapshot and empties it.
     */
    private static CompoundTag snapshotBlockEntity(ServerPlayer actor, BlockEntity blockEntity) {
        if (actor == null || blockEntity == null) return null;

        try {
            return blockEntity.saveWithFullMetadata(actor.registryAccess()).copy();
        } catch (Throwable t) {
            try {
                ReturnByDeathMod.LOGGER.warn("[RBD] Failed to snapshot block entity at " + blockEntity.getBlockPos() + "; container will use anti-dupe fallback.", t);
            } catch (Throwable ignored) {
            }
            return null;
        }
    }

    /**
     * Returns true when any change at this dimension and position carries a block-entity tag. Null
     * arguments or null entries count as no snapshot.
     */
    private static boolean hasRestorableContainerSnapshot(List<BlockChangeData> blockChanges, ResourceKey<Level> dimension, BlockPos pos) {
        if (blockChanges == null || dimension == null || pos == null) return false;

        for (BlockChangeData change : blockChanges) {
            if (change == null) continue;
            if (!change.dimension().equals(dimension)) continue;
            if (!change.pos().equals(pos)) continue;
            if (change.oldBlockEntityTag() != null) return true;
        }

        return false;
    }

    /**
     * Rebuilds the block entity from a copy of the stored tag, so the same snapshot can be reused
     * by each of the delayed restores. Flag 3 both notifies neighbours and sends the update to
     * clients. On failure, the block state set by the caller remains.
     */
    private static void restoreBlockEntitySnapshot(ServerLevel level, BlockChangeData change) {
        if (level == null || change == null) return;
        if (change.oldBlockEntityTag() == null) return;

        try {
            CompoundTag tag = change.oldBlockEntityTag().copy();
            BlockEntity restored = BlockEntity.loadStatic(change.pos(), change.oldState(), tag, level.registryAccess());
            if (restored != null) {
                level.setBlockEntity(restored);
                restored.setChanged();
                level.sendBlockUpdated(change.pos(), change.oldState(), change.oldState(), 3);
            }
        } catch (Throwable t) {
            try {
                ReturnByDeathMod.LOGGER.warn("[RBD] Failed to restore block entity snapshot at " + change.pos() + "; leaving restored block state only.", t);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Saved player keys are UUID strings, so ownership is tested by comparing the actor's UUID
     * text with the key. Checkpoints in other dimensions are skipped before ownership is checked.
     */
    private static void forEachAffectedCheckpoint(ServerPlayer actor, RbdSavedData saved, AffectedCheckpointConsumer consumer) {
        for (Map.Entry<String, PlayerRbdData> entry : saved.players.entrySet()) {
            PlayerRbdData data = entry.getValue();
            CheckpointData cp = data == null ? null : data.checkpoint;
            if (cp == null || cp.dimension == null || !cp.dimension.equals(actor.level().dimension())) continue;

            boolean actorOwnsCheckpoint = false;
            try {
                actorOwnsCheckpoint = actor.getUUID().toString().equals(entry.getKey());
            } catch (Throwable ignored) {
            }

            if (actorOwnsCheckpoint || checkpointIncludesPlayer(cp, actor.getUUID())) {
                consumer.accept(data, cp);
            }
        }
    }

    /**
     * Callback that receives each matching player's data and checkpoint from
     * forEachAffectedCheckpoint.
     */
    private interface AffectedCheckpointConsumer {
        void accept(PlayerRbdData data, CheckpointData cp);
    }

    /**
     * Returns true when any non-null player snapshot in the checkpoint has this UUID; a null UUID,
     * checkpoint or list gives false.
     */
    private static boolean checkpointIncludesPlayer(CheckpointData cp, UUID uuid) {
        if (uuid == null || cp == null || cp.playerSnapshots == null) return false;
        for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
            if (snapshot != null && uuid.equals(snapshot.playerUuid)) return true;
        }
        return false;
    }

    /**
     * Runs at checkpoint creation. The timeline snapshot comes first, then the scans run with
     * initialOnly true, so they only fill observedBlockStates and never record a change.
     */
    public static void captureInitialMovingBlocks(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;

        captureTimelineAreaSnapshot(player, cp);

        scanBlocks(player, cp, true);
        scanAffectedPlayerBlocks(player, cp, true);
    }

    /**
     * The same scans with initialOnly false, so any known position whose state differs from its
     * baseline is recorded as a change.
     */
    public static void scanMovingTimelineBlocks(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;
        scanBlocks(player, cp, false);
        scanAffectedPlayerBlocks(player, cp, false);
    }

    /**
     * Scans around every other online player listed in the checkpoint who is in its dimension; the
     * owner is skipped because the caller scans around the owner directly.
     */
    private static void scanAffectedPlayerBlocks(ServerPlayer owner, CheckpointData cp, boolean initialOnly) {
        MinecraftServer server = RbdServerAccess.server(owner);
        if (server == null || cp == null || cp.playerSnapshots == null) return;

        for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
            if (snapshot == null || snapshot.playerUuid == null || snapshot.playerUuid.equals(owner.getUUID())) continue;
            ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
            if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
            scanBlocks(affected, cp, initialOnly);
        }
    }

    /**
     * The radius comes from the scanned player's own progression, capped at 18, then raised by 6
     * with deeper rewind, up to 24. For example, an effective radius of 20 gives 18, and 24 with
     * deeper rewind; vertical reach is then 8. Unseen positions become baselines while under the
     * cap. Known positions that changed are passed to recordChange with the baseline as the old
     * state.
     */
    private static void scanBlocks(ServerPlayer player, CheckpointData cp, boolean initialOnly) {
        if (!(player.level() instanceof ServerLevel level)) return;
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        int radius = Math.min(RbdProgression.effectiveBlockRadius(data), 18);
        if (RbdProgression.hasDeeperRewind(data)) radius = Math.min(radius + 6, 24);
        BlockPos center = player.blockPosition();
        int vertical = Math.min(radius, 8);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -vertical; dy <= vertical; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips corners outside the circle, so each layer is a disc rather than a
                    // square.
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    if (!level.hasChunkAt(pos)) continue;

                    BlockState current = level.getBlockState(pos);
                    BlockState baseline = cp.observedBlockStates.get(pos);

                    // A position seen for the first time only becomes a baseline, because there is
                    // nothing to compare it with yet.
                    if (baseline == null) {
                        if (cp.observedBlockStates.size() < ReturnByDeathMod.CONFIG.maxTrackedBlockChanges) {
                            cp.observedBlockStates.put(pos, current);
                        }
                        continue;
                    }

                    // recordChange fans out from the scanned player, so a change can land in
                    // checkpoints other than cp.
                    if (!initialOnly && !current.equals(baseline)) {
                        recordChange(player, pos, baseline, current, level.getBlockEntity(pos));
                    }
                }
            }
        }
    }

    /**
     * The radius is clamped to 4–10 and the vertical reach to at most 6. An effective radius of 2
     * gives 4, and 15 gives 10. Only unseen positions are stored, and the whole method stops as
     * soon as observedBlockStates reaches the cap.
     */
    public static void captureInteractionBaseline(ServerPlayer player, BlockPos around) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        PlayerRbdData data = saved.getPlayer(player.getUUID());
        CheckpointData cp = data.checkpoint;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        int radius = Math.min(10, Math.max(4, RbdProgression.effectiveBlockRadius(data)));
        int vertical = Math.min(radius, 6);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -vertical; dy <= vertical; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos pos = around.offset(dx, dy, dz).immutable();
                    if (!level.hasChunkAt(pos) || cp.observedBlockStates.containsKey(pos)) continue;

                    if (cp.observedBlockStates.size() >= ReturnByDeathMod.CONFIG.maxTrackedBlockChanges) return;
                    cp.observedBlockStates.put(pos, level.getBlockState(pos));
                }
            }
        }

        saved.dirty();
    }

    /**
     * Adds radius-12 baselines around the player and every other listed online player in the
     * checkpoint's dimension. All of them go into this checkpoint and are read through the
     * player's level.
     */
    public static void captureTravelBaselines(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;

        snapshotTravelArea(player, cp, player.blockPosition(), 12);

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null || cp.playerSnapshots == null) return;

        for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
            if (snapshot == null || snapshot.playerUuid == null || snapshot.playerUuid.equals(player.getUUID())) continue;

            ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
            if (affected != null && affected.level().dimension().equals(cp.dimension)) {
                snapshotTravelArea(player, cp, affected.blockPosition(), 12);
            }
        }
    }

    /**
     * Loads each chunk before reading, so unloaded positions normally become readable.
     * Already-known positions keep their first state, and the method returns entirely once the cap
     * is hit.
     */
    private static void snapshotTravelArea(ServerPlayer player, CheckpointData cp, BlockPos center, int radius) {
        if (!(player.level() instanceof ServerLevel level)) return;

        int vertical = Math.min(radius, 8);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -vertical; dy <= vertical; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    forceLoadChunk(level, pos);
                    if (!level.hasChunkAt(pos) || cp.observedBlockStates.containsKey(pos)) continue;

                    if (cp.observedBlockStates.size() >= ReturnByDeathMod.CONFIG.maxTrackedBlockChanges) return;
                    cp.observedBlockStates.put(pos, level.getBlockState(pos));
                }
            }
        }
    }

    /**
     * Searches a sphere with its vertical reach capped at 16 and takes a radius-12 explosion
     * snapshot around each TNT-like block found.
     */
    private static void snapshotExplosiveBlocksAround(ServerPlayer player, CheckpointData cp, BlockPos center, int searchRadius) {
        if (!(player.level() instanceof ServerLevel level)) return;

        int vertical = Math.min(searchRadius, 16);
        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dy = -vertical; dy <= vertical; dy++) {
                for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > searchRadius * searchRadius) continue;
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    forceLoadChunk(level, pos);
                    if (!level.hasChunkAt(pos)) continue;

                    BlockState state = level.getBlockState(pos);
                    if (!isExplosiveBlock(state)) continue;
                    snapshotExplosionArea(player, cp, pos, 12);
                }
            }
        }
    }

    /**
     * Matches by substring on the lowercased text form of the block, so any block whose text
     * contains one of these fragments counts.
     */
    private static boolean isExplosiveBlock(BlockState state) {
        String id = String.valueOf(state.getBlock()).toLowerCase(Locale.ROOT);
        return id.contains("tnt") || id.contains("respawn_anchor") || id.contains("end_crystal");
    }

    /**
     * Snapshots around the owner, then around every other listed online player in the checkpoint's
     * dimension. snapshotTimelineArea skips any chunk already covered.
     */
    public static void captureTimelineAreaSnapshot(ServerPlayer owner, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (owner == null || cp == null || cp.dimension == null) return;

        snapshotTimelineArea(owner, cp);

        MinecraftServer server = RbdServerAccess.server(owner);
        if (server == null || cp.playerSnapshots == null) return;

        for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
            if (snapshot == null || snapshot.playerUuid == null || snapshot.playerUuid.equals(owner.getUUID())) continue;
            ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
            if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
            snapshotTimelineArea(affected, cp);
        }
    }

    /**
     * Runs once per chunk column per checkpoint, keyed by dimension and chunk coordinates. It
     * saves non-air blocks in a cylinder of radius 24 and vertical reach 16 around the player. The
     * cap is the larger of eight times maxTrackedBlockChanges and 120000; with a limit of 10000
     * that gives max(80000, 120000) = 120000.
     */
    private static void snapshotTimelineArea(ServerPlayer player, CheckpointData cp) {
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!player.level().dimension().equals(cp.dimension)) return;

        // An arithmetic shift floors toward negative infinity, so x = 17 gives chunk 1 and x = -1
        // gives chunk -1.
        int chunkX = player.blockPosition().getX() >> 4;
        int chunkZ = player.blockPosition().getZ() >> 4;
        String key = level.dimension().toString() + ":" + chunkX + ":" + chunkZ;
        // The key is stored before scanning, so an area cut short by the cap is not rescanned
        // later.
        if (cp.timelineAreaKeys.contains(key)) return;
        cp.timelineAreaKeys.add(key);

        int radius = 24;
        int vertical = 16;
        int maxTimelineBlocks = Math.max(ReturnByDeathMod.CONFIG.maxTrackedBlockChanges * 8, 120_000);
        BlockPos center = player.blockPosition();
        int savedThisArea = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -vertical; dy <= vertical; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos pos = center.offset(dx, dy, dz).immutable();
                    forceLoadChunk(level, pos);
                    if (!level.hasChunkAt(pos) || cp.timelineAreaBlockStates.containsKey(pos)) continue;

                    BlockState state = level.getBlockState(pos);
                    // Air is not stored here, so a position that was air and later filled is
                    // restored only if another map or a change list holds it.
                    if (state.isAir()) continue;

                    if (cp.timelineAreaBlockStates.size() >= maxTimelineBlocks) {
                        debug("Timeline area snapshot cap reached at " + maxTimelineBlocks + " blocks. Last area=" + key + ", savedThisArea=" + savedThisArea);
                        return;
                    }
                    cp.timelineAreaBlockStates.put(pos, state);
                    savedThisArea++;
                }
            }
        }

        if (savedThisArea > 0) {
            debug("Timeline area snapshot saved " + savedThisArea + " non-air blocks at " + center + ", totalTimelineStates=" + cp.timelineAreaBlockStates.size());
        }
    }

    /**
     * Scans every entity in every loaded level. For each live threat and each checkpoint in the
     * same dimension, it snapshots radius 14 around the threat, with no distance check against the
     * checkpoint. Data is marked dirty only if some map grew.
     */
    public static void captureLoadedExplosiveBaselines(MinecraftServer server) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (server == null) return;
        RbdSavedData saved = RbdSavedData.get(server);
        boolean changed = false;

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!isLoadedExplosiveThreat(entity)) continue;
                DEBUG_SCAN_FOUND++;
                BlockPos center = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
                debug("Loaded explosive scan found " + entity.getType() + " at " + center + " in " + level.dimension().toString());
                for (Map.Entry<String, PlayerRbdData> entry : saved.players.entrySet()) {
                    PlayerRbdData data = entry.getValue();
                    CheckpointData cp = data == null ? null : data.checkpoint;
                    if (cp == null || cp.dimension == null || !cp.dimension.equals(level.dimension())) continue;
                    int before = cp.explosionBlockStates.size();
                    snapshotExplosionArea(level, cp, center, 14);
                    if (cp.explosionBlockStates.size() != before) changed = true;
                }
            }
        }

        if (changed) saved.dirty();
    }

    /**
     * Primed TNT always counts. A creeper counts only while ignited or swelling, so an idle
     * creeper returns false here even though its name would match. Other entities fall back to the
     * name match.
     */
    private static boolean isLoadedExplosiveThreat(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        try {
            if (entity instanceof PrimedTnt) return true;
        } catch (Throwable ignored) {
        }
        try {
            if (entity instanceof Creeper creeper) return creeper.isIgnited() || creeper.getSwellDir() > 0;
        } catch (Throwable ignored) {
        }
        return isExplosiveThreat(entity);
    }

    /**
     * The search box is the player's bounding box grown by the moving radius clamped to 24–128;
     * for example, 10 gives 24 and 200 gives 128. Each threat gets a radius-14 snapshot. Data is
     * marked dirty whenever any threat was found, even if nothing new was saved.
     */
    public static void captureExplosiveThreatBaselines(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        PlayerRbdData data = saved.getPlayer(player.getUUID());
        int searchRadius = Math.min(Math.max(RbdProgression.effectiveMovingRadius(data), 24), 128);

        boolean changed = false;
        List<Entity> threats = level.getEntities(player, player.getBoundingBox().inflate(searchRadius), BlockRewindEvents::isExplosiveThreat);
        for (Entity threat : threats) {
            snapshotExplosionArea(player, cp, BlockPos.containing(threat.getX(), threat.getY(), threat.getZ()), 14);
            changed = true;
        }

        if (cp.playerSnapshots != null) {
            for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
                if (snapshot == null || snapshot.playerUuid == null || snapshot.playerUuid.equals(player.getUUID())) continue;
                ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
                if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
                // Uses the owner's level for the search; the dimension check above ensures the
                // affected player is in that same dimension.
                List<Entity> affectedThreats = level.getEntities(affected, affected.getBoundingBox().inflate(searchRadius), BlockRewindEvents::isExplosiveThreat);
                for (Entity threat : affectedThreats) {
                    snapshotExplosionArea(player, cp, BlockPos.containing(threat.getX(), threat.getY(), threat.getZ()), 14);
                    changed = true;
                }
            }
        }

        if (changed) saved.dirty();
    }

    /**
     * Unlike the recordChange paths, this writes only to the actor's own checkpoint.
     */
    public static void captureExplosionBaselineAround(ServerPlayer player, BlockPos around, int radius) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        PlayerRbdData data = saved.getPlayer(player.getUUID());
        CheckpointData cp = data.checkpoint;
        if (cp == null || cp.dimension == null || !cp.dimension.equals(player.level().dimension())) return;

        snapshotExplosionArea(player, cp, around, radius);
        saved.dirty();
    }

    /**
     * Substring match on the lowercased entity-type text; any type whose text contains one of
     * these fragments counts.
     */
    private static boolean isExplosiveThreat(Entity entity) {
        String type = String.valueOf(entity.getType()).toLowerCase(Locale.ROOT);
        return type.contains("tnt")
                || type.contains("creeper")
                || type.contains("end_crystal")
                || type.contains("fireball")
                || type.contains("wither_skull");
    }

    /**
     * Collects threats in a cube around the checkpoint centre and a box around the player, with
     * the radius clamped to 24–128. Because the two areas can overlap, UUIDs are deduplicated.
     * Unlike the cleanup methods, no keep set is consulted here.
     */
    public static void removeFailedTimelineExplosives(ServerPlayer player, CheckpointData cp) {
        if (cp == null || cp.dimension == null) return;
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;
        ServerLevel level = server.getLevel(cp.dimension);
        if (level == null) return;

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        int radius = Math.min(Math.max(RbdProgression.effectiveMovingRadius(data), 24), 128);
        List<Entity> threats = new ArrayList<>();
        threats.addAll(level.getEntities((Entity) null, new AABB(
                cp.x - radius, cp.y - radius, cp.z - radius,
                cp.x + radius, cp.y + radius, cp.z + radius), BlockRewindEvents::isExplosiveThreat));
        threats.addAll(level.getEntities((Entity) null, player.getBoundingBox().inflate(radius), BlockRewindEvents::isExplosiveThreat));

        Set<UUID> removed = new HashSet<>();
        for (Entity threat : threats) {
            try {
                if (!removed.add(threat.getUUID())) continue;
                threat.discard();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The radius is four times the blast radius plus 4, rounded up and clamped to 10–20. A radius
     * of 1 gives 8, raised to 10; 3 gives 16; 4 gives 20. Every checkpoint in this dimension gets
     * the snapshot, and the counters track how many new blocks were saved.
     */
    public static void captureExplosionForActiveCheckpoints(ServerLevel level, double x, double y, double z, float explosionRadius) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        if (level == null) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        DEBUG_HOOK_FIRED++;
        BlockPos center = BlockPos.containing(x, y, z);
        debug("Explosion hook/method capture at " + center + " radius=" + explosionRadius + " in " + level.dimension().toString());
        int radius = Math.max(10, Math.min(20, (int) Math.ceil(explosionRadius * 4.0F + 4.0F)));
        boolean changed = false;

        for (Map.Entry<String, PlayerRbdData> entry : saved.players.entrySet()) {
            PlayerRbdData data = entry.getValue();
            CheckpointData cp = data == null ? null : data.checkpoint;
            if (cp == null || cp.dimension == null || !cp.dimension.equals(level.dimension())) continue;

            int before = cp.explosionBlockStates.size();
            snapshotExplosionArea(level, cp, center, radius);
            int after = cp.explosionBlockStates.size();
            if (after != before) {
                DEBUG_BLOCKS_SAVED += Math.max(0, after - before);
                debug("Saved explosion blocks for checkpoint " + entry.getKey() + ": before=" + before + " after=" + after + " center=" + center + " radius=" + radius);
                changed = true;
            }
        }

        if (changed) saved.dirty();
    }

    /**
     * The radius is clamped to 4–24, so 2 becomes 4 and 32 becomes 24. Unlike the timeline
     * snapshot, air is stored here too. Positions already saved keep their earlier state. The cap
     * is the larger of four times maxTrackedBlockChanges and 100000.
     */
    private static void snapshotExplosionArea(ServerLevel level, CheckpointData cp, BlockPos center, int radius) {
        if (level == null || cp == null) return;

        int safeRadius = Math.max(4, Math.min(radius, 24));
        int maxExplosionBlocks = Math.max(ReturnByDeathMod.CONFIG.maxTrackedBlockChanges * 4, 100_000);
        ArrayList<BlockPos> positions = new ArrayList<>();

        for (int dx = -safeRadius; dx <= safeRadius; dx++) {
            for (int dy = -safeRadius; dy <= safeRadius; dy++) {
                for (int dz = -safeRadius; dz <= safeRadius; dz++) {
                    int dist2 = dx * dx + dy * dy + dz * dz;
                    if (dist2 > safeRadius * safeRadius) continue;
                    positions.add(center.offset(dx, dy, dz).immutable());
                }
            }
        }

        // Sorting by Manhattan distance fills the nearest blocks first, so hitting the cap loses
        // only the outer blocks.
        positions.sort(Comparator.comparingInt(p -> p.distManhattan(center)));
        int savedThisCall = 0;
        for (BlockPos pos : positions) {
            forceLoadChunk(level, pos);
            if (!level.hasChunkAt(pos)) continue;
            if (cp.explosionBlockStates.containsKey(pos)) continue;

            if (cp.explosionBlockStates.size() >= maxExplosionBlocks) {
                debug("Explosion snapshot cap reached at " + maxExplosionBlocks + " blocks for center=" + center + ", savedThisCall=" + savedThisCall + ", radius=" + safeRadius);
                return;
            }
            cp.explosionBlockStates.put(pos, level.getBlockState(pos));
            savedThisCall++;
        }

        if (savedThisCall > 0) {
            debug("Explosion snapshot saved " + savedThisCall + " blocks around " + center + " radius=" + safeRadius + ", totalExplosionStates=" + cp.explosionBlockStates.size());
        }
    }

    /**
     * Adapter for callers that hold a player; it does nothing if the player's level is not a
     * ServerLevel.
     */
    private static void snapshotExplosionArea(ServerPlayer player, CheckpointData cp, BlockPos center, int radius) {
        if (!(player.level() instanceof ServerLevel level)) return;
        snapshotExplosionArea(level, cp, center, radius);
    }

    /**
     * Steps in order: write the saved states back now, clean drops and explosives, queue three
     * repeat restores and three cleanups, empty unsnapshotted touched containers, then clear the
     * checkpoint's collections. The queued entries hold their own copies, so the clearing at the
     * end does not affect them.
     */
    public static void restoreTrackedBlocks(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableBlockRewind) return;
        DEBUG_RESTORE_CALLS++;
        debug("restoreTrackedBlocks called. timelineAreaBlockStates=" + (cp == null ? -1 : cp.timelineAreaBlockStates.size()) + ", explosionBlockStates=" + (cp == null ? -1 : cp.explosionBlockStates.size()) + ", observedBlockStates=" + (cp == null ? -1 : cp.observedBlockStates.size()) + ", blockChanges=" + (cp == null ? -1 : cp.blockChanges.size()));

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        // Explosion states are added after timeline states, so at a shared position the explosion
        // snapshot wins.
        Map<BlockPos, BlockState> explosionCopy = new HashMap<>(cp.timelineAreaBlockStates);
        explosionCopy.putAll(cp.explosionBlockStates);
        Map<BlockPos, BlockState> observedCopy = new HashMap<>(cp.observedBlockStates);
        List<BlockChangeData> changeCopy = new ArrayList<>(cp.blockChanges);

        restoreBlockSnapshot(server, cp.dimension, explosionCopy, observedCopy, changeCopy, cp.checkpointEntityUuids);

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        int cleanupRadius = Math.max(24, Math.min(128, RbdProgression.effectiveMovingRadius(data)));
        // Cleans a cube around the checkpoint centre, sparing the checkpoint's own entity UUIDs.
        cleanupFailedTimelineDropsAndExplosives(server, cp.dimension, cp.x, cp.y, cp.z, cleanupRadius, cp.checkpointEntityUuids);

        cleanupFailedTimelineAroundSavedBlocks(server, cp.dimension, explosionCopy, observedCopy, changeCopy, cp.checkpointEntityUuids);

        // Re-applies the same snapshot on calls 1, 5 and 20 after now, so changes that land after
        // this call are overwritten again.
        if (!explosionCopy.isEmpty() || !observedCopy.isEmpty() || !changeCopy.isEmpty()) {
            PENDING_BLOCK_RESTORES.add(new PendingBlockRestore(cp.dimension, explosionCopy, observedCopy, changeCopy, 1, cp.x, cp.y, cp.z, cleanupRadius, cp.checkpointEntityUuids));
            PENDING_BLOCK_RESTORES.add(new PendingBlockRestore(cp.dimension, explosionCopy, observedCopy, changeCopy, 5, cp.x, cp.y, cp.z, cleanupRadius, cp.checkpointEntityUuids));
            PENDING_BLOCK_RESTORES.add(new PendingBlockRestore(cp.dimension, explosionCopy, observedCopy, changeCopy, 20, cp.x, cp.y, cp.z, cleanupRadius, cp.checkpointEntityUuids));
        }

        // Cleanup-only entries are queued even when nothing was tracked, so drops around the
        // checkpoint centre are still removed later.
        PENDING_FAILED_TIMELINE_CLEANUPS.add(new PendingFailedTimelineCleanup(cp.dimension, cp.x, cp.y, cp.z, cleanupRadius, 1, cp.checkpointEntityUuids));
        PENDING_FAILED_TIMELINE_CLEANUPS.add(new PendingFailedTimelineCleanup(cp.dimension, cp.x, cp.y, cp.z, cleanupRadius, 5, cp.checkpointEntityUuids));
        PENDING_FAILED_TIMELINE_CLEANUPS.add(new PendingFailedTimelineCleanup(cp.dimension, cp.x, cp.y, cp.z, cleanupRadius, 20, cp.checkpointEntityUuids));

        // A touched container with a snapshot was rebuilt by the restore. Any other touched
        // container is emptied, because its earlier contents cannot be rebuilt.
        for (BlockPos pos : cp.touchedContainers) {
            ServerLevel level = server.getLevel(cp.dimension);
            if (level == null || !level.hasChunkAt(pos)) continue;
            if (hasRestorableContainerSnapshot(changeCopy, cp.dimension, pos)) {
                // This container had a full block-entity snapshot.
                // Do not clear it; the restore above already rebuilt its BlockEntity.
                continue;
            }

            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof Container container) container.clearContent();
        }

        // Clearing every collection starts tracking afresh for the restored timeline;
        // checkpointEntityUuids is left as it is.
        cp.touchedContainers.clear();
        cp.blockChanges.clear();
        cp.explosionBlockStates.clear();
        cp.timelineAreaBlockStates.clear();
        cp.timelineAreaKeys.clear();
        cp.observedBlockStates.clear();
    }

    /**
     * Writes the merged explosion and timeline states, then the observed states, so observed
     * states win where both exist. Block changes go last, in reverse list order. Map entries are
     * skipped when already equal to the saved state, but block changes are always set and have
     * their block entity rebuilt. Drops and explosives near every saved position are then cleaned.
     */
    private static void restoreBlockSnapshot(MinecraftServer server, ResourceKey<Level> dimension, Map<BlockPos, BlockState> explosionStates, Map<BlockPos, BlockState> observedStates, List<BlockChangeData> blockChanges, Set<UUID> keepUuids) {
        if (server == null || dimension == null) return;
        ServerLevel observedLevel = server.getLevel(dimension);
        int restoredThisCall = 0;
        if (observedLevel != null) {
            for (Map.Entry<BlockPos, BlockState> entry : explosionStates.entrySet()) {
                BlockPos pos = entry.getKey();
                forceLoadChunk(observedLevel, pos);
                if (!observedLevel.hasChunkAt(pos)) continue;
                BlockState original = entry.getValue();
                BlockState current = observedLevel.getBlockState(pos);
                if (current.equals(original)) continue;
                // Flag 3 both notifies neighbours and sends the change to clients.
                observedLevel.setBlock(pos, original, 3);
                restoredThisCall++;
            }

            for (Map.Entry<BlockPos, BlockState> entry : observedStates.entrySet()) {
                BlockPos pos = entry.getKey();
                forceLoadChunk(observedLevel, pos);
                if (!observedLevel.hasChunkAt(pos)) continue;
                BlockState original = entry.getValue();
                BlockState current = observedLevel.getBlockState(pos);
                if (current.equals(original)) continue;
                observedLevel.setBlock(pos, original, 3);
                restoredThisCall++;
            }
        }

        // Each change uses its own dimension, so this loop still runs when the main level is
        // missing.
        for (int i = blockChanges.size() - 1; i >= 0; i--) {
            BlockChangeData change = blockChanges.get(i);
            ServerLevel level = server.getLevel(change.dimension());
            if (level == null) continue;
            forceLoadChunk(level, change.pos());
            if (!level.hasChunkAt(change.pos())) continue;
            level.setBlock(change.pos(), change.oldState(), 3);
            restoreBlockEntitySnapshot(level, change);
            restoredThisCall++;
        }
        DEBUG_BLOCKS_RESTORED += restoredThisCall;
        debug("restoreBlockSnapshot restored=" + restoredThisCall + ", explosionStates=" + explosionStates.size() + ", observedStates=" + observedStates.size() + ", blockChanges=" + blockChanges.size());

        cleanupFailedTimelineAroundSavedBlocks(server, dimension, explosionStates, observedStates, blockChanges, keepUuids);
    }

    /**
     * Loads the chunk that holds the position by chunk coordinates; any failure is ignored, and
     * callers then rely on hasChunkAt to skip it.
     */
    private static void forceLoadChunk(ServerLevel level, BlockPos pos) {
        try {
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gathers every saved position and, for at most 2048 of them, removes items and explosive
     * threats within about three blocks, sparing kept UUIDs. Positions come from a HashSet, so
     * which 2048 are processed is not predictable.
     */
    private static void cleanupFailedTimelineAroundSavedBlocks(MinecraftServer server, ResourceKey<Level> dimension, Map<BlockPos, BlockState> explosionStates, Map<BlockPos, BlockState> observedStates, List<BlockChangeData> blockChanges, Set<UUID> keepUuids) {
        if (server == null || dimension == null) return;
        ServerLevel level = server.getLevel(dimension);
        if (level == null) return;

        HashSet<BlockPos> centers = new HashSet<>();
        centers.addAll(explosionStates.keySet());
        centers.addAll(observedStates.keySet());
        for (BlockChangeData change : blockChanges) {
            if (change == null || !change.dimension().equals(dimension)) continue;
            centers.add(change.pos());
        }

        int checked = 0;
        for (BlockPos pos : centers) {
            // The pre-increment stops the loop after exactly 2048 positions.
            if (++checked > 2048) break;
            forceLoadChunk(level, pos);
            // The box spans from 3 below to 4 above each coordinate, a seven-block cube that
            // contains the block plus a three-block margin on every side.
            AABB box = new AABB(
                    pos.getX() - 3, pos.getY() - 3, pos.getZ() - 3,
                    pos.getX() + 4, pos.getY() + 4, pos.getZ() + 4);
            List<Entity> cleanup = level.getEntities(
                    (Entity) null,
                    box,
                    candidate -> isExplosiveThreat(candidate) || candidate instanceof ItemEntity
            );
            for (Entity entity : cleanup) {
                try {
                    if (keepUuids != null && keepUuids.contains(entity.getUUID())) continue;
                    entity.discard();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Removes items and explosive threats in a cube with side length twice the radius, centred on
     * x, y, z. Kept UUIDs are skipped, and a repeated UUID is discarded only once. A failure on
     * one entity does not stop the rest.
     */
    private static void cleanupFailedTimelineDropsAndExplosives(MinecraftServer server, ResourceKey<Level> dimension, double x, double y, double z, int radius, Set<UUID> keepUuids) {
        if (server == null || dimension == null) return;
        ServerLevel level = server.getLevel(dimension);
        if (level == null) return;

        AABB box = new AABB(
                x - radius, y - radius, z - radius,
                x + radius, y + radius, z + radius);

        List<Entity> cleanup = level.getEntities(
                (Entity) null,
                box,
                candidate -> isExplosiveThreat(candidate) || candidate instanceof ItemEntity
        );

        HashSet<UUID> removed = new HashSet<>();
        for (Entity entity : cleanup) {
            try {
                if (keepUuids != null && keepUuids.contains(entity.getUUID())) continue;
                if (!removed.add(entity.getUUID())) continue;
                entity.discard();
            } catch (Throwable ignored) {
            }
        }
    }
}
