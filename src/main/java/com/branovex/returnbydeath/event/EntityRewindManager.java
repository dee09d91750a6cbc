/*
 * Snapshots non-player entities around a checkpoint and, on rewind, discards entities that were
 * not there at capture before moving or respawning the snapshotted ones. Three capture paths feed
 * the same checkpoint lists: a full sweep around the checkpoint, a moving sweep around players
 * that skips entities that look newer than the checkpoint, and a single container entity handed in
 * on demand. Every path de-duplicates by original UUID, respects maxTrackedEntitySnapshots and
 * adds to checkpointEntityUuids, which restore treats as the set of entities to keep. After a
 * restore, two static queues re-apply living state and villager identity and trades over later
 * ticks, so tickPendingRestores has to be called once per server tick.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.CheckpointData;
import com.branovex.returnbydeath.data.EntitySnapshotData;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.PlayerSnapshotData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class EntityRewindManager {
    /**
     * Villagers still waiting for identity and trades to be applied; the countdown drops by one on
     * each tickPendingRestores call.
     */
    private static final List<PendingVillagerRestore> PENDING_VILLAGER_RESTORES = new ArrayList<>();
    /**
     * Living entities whose saved state keeps being re-applied for a short window after a restore.
     */
    private static final List<PendingLivingStateRestore> PENDING_LIVING_STATE_RESTORES = new ArrayList<>();

    private EntityRewindManager() {
    }

    /**
     * Each entry loses one tick per call and is dropped when its dimension is gone, its countdown
     * reaches zero or its entity is missing or of the wrong type.
     */
    public static void tickPendingRestores(MinecraftServer server) {
        if (server == null) {
            return;
        }

        if (!PENDING_VILLAGER_RESTORES.isEmpty()) {
            Iterator<PendingVillagerRestore> it = PENDING_VILLAGER_RESTORES.iterator();
            while (it.hasNext()) {
                PendingVillagerRestore pending = it.next();
                ServerLevel level = server.getLevel(pending.dimension);
                if (level == null) {
                    it.remove();
                    continue;
                }

                // The countdown drops before any work. An entry queued with 120 therefore gets 119
                // passes and is removed on the 120th call.
                pending.ticksLeft--;
                if (pending.ticksLeft <= 0) {
                    it.remove();
                    continue;
                }

                Entity entity = level.getEntity(pending.uuid);
                if (!(entity instanceof Villager villager)) {
                    it.remove();
                    continue;
                }

                // Identity is applied again on every pass until the entry finishes.
                pending.snapshot.applyVillagerIdentity(villager);

                // If the comparison throws, the flag stays false and only the timeout branch can
                // finish the entry.
                boolean professionReady = false;
                try {
                    professionReady = pending.snapshot.villagerData != null
                        && villager.getVillagerData().profession().equals(pending.snapshot.villagerData.profession());
                } catch (Throwable ignored) {
                }

                boolean hasSavedTrades = false;
                try {
                    hasSavedTrades = pending.snapshot.merchantOffers != null && !pending.snapshot.merchantOffers.isEmpty();
                } catch (Throwable ignored) {
                }

                // With a start of 120, ticksLeft reaches 100 on the 20th call, so profession or
                // saved trades can finish the entry from then on. ticksLeft reaches 20 on the
                // 100th call, which forces it to finish.
                boolean waitedLongEnough = pending.ticksLeft <= 100;
                boolean timeoutSoon = pending.ticksLeft <= 20;

                // If no condition holds yet, the entry stays in the queue for the next tick.
                if ((professionReady && waitedLongEnough)
                    || (hasSavedTrades && waitedLongEnough)
                    || timeoutSoon) {
                    pending.snapshot.applyVillagerIdentity(villager);
                    pending.snapshot.applyVillagerTrades(villager);
                    pending.snapshot.applyVillagerTrades(villager);
                    it.remove();
                }
            }
        }

        if (!PENDING_LIVING_STATE_RESTORES.isEmpty()) {
            Iterator<PendingLivingStateRestore> it = PENDING_LIVING_STATE_RESTORES.iterator();
            while (it.hasNext()) {
                PendingLivingStateRestore pending = it.next();
                ServerLevel level = server.getLevel(pending.dimension);
                if (level == null) {
                    it.remove();
                    continue;
                }

                // Entries queued by restoreNearbyEntities start at 20, so they get 19 passes of
                // re-application.
                pending.ticksLeft--;
                if (pending.ticksLeft <= 0) {
                    it.remove();
                    continue;
                }

                Entity entity = level.getEntity(pending.uuid);
                if (!(entity instanceof LivingEntity living)) {
                    it.remove();
                    continue;
                }

                // If the entity has lost health since the restore, it is left alone from then on.
                // For example, a snapshot at 20.0 and a current 19.5 ends the entry. A snapshot
                // health of zero or less turns this check off.
                try {
                    if (pending.snapshot.livingHealth > 0.0F && living.getHealth() < pending.snapshot.livingHealth - 0.01F) {
                        it.remove();
                        continue;
                    }
                } catch (Throwable ignored) {
                }

                // The entry is not removed here, so the state is overwritten on every pass until
                // the countdown runs out.
                pending.snapshot.applyLivingState(entity);
            }
        }
    }

    /**
     * Rebuilds the checkpoint's entity lists from scratch. It sweeps a cube of half-width radius
     * around the checkpoint and around each snapshotted player who is online in the checkpoint
     * dimension.
     */
    public static void captureNearbyEntities(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableEntityRewind || !(player.level() instanceof ServerLevel level)) return;
        MinecraftServer server = RbdServerAccess.server(player);
        // Without a server, a fresh PlayerRbdData is used, so the radius comes from its initial
        // values.
        PlayerRbdData data = server == null ? new PlayerRbdData() : RbdSavedData.get(server).getPlayer(player.getUUID());
        int radius = RbdProgression.effectiveEntityRadius(data);
        // Clearing comes first because capture skips any UUID already present in entitySnapshots.
        cp.entitySnapshots.clear();
        cp.checkpointEntityUuids.clear();
        captureEntitiesInBox(level, new AABB(cp.x - radius, cp.y - radius, cp.z - radius, cp.x + radius, cp.y + radius, cp.z + radius), cp);

        // Only players already in cp.playerSnapshots get a sweep, so they must be captured on this
        // checkpoint before this call for their surroundings to be included.
        if (server != null && cp.playerSnapshots != null) {
            for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
                if (snapshot == null || snapshot.playerUuid == null) continue;
                ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
                if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
                AABB affectedBox = new AABB(affected.getX() - radius, affected.getY() - radius, affected.getZ() - radius,
                        affected.getX() + radius, affected.getY() + radius, affected.getZ() + radius);
                captureEntitiesInBox(level, affectedBox, cp);
            }
        }
    }

    private static void captureEntitiesInBox(ServerLevel level, AABB box, CheckpointData cp) {
        // Boxes can overlap, so the same entity may reach this method more than once across calls.
        List<Entity> nearby = level.getEntities((Entity) null, box, EntityRewindManager::shouldSnapshot);
        for (Entity entity : nearby) {
            if (cp.entitySnapshots.size() >= ReturnByDeathMod.CONFIG.maxTrackedEntitySnapshots) {
                // Past the cap: not rewound, but kept on return rather than removed as new.
                cp.checkpointEntityUuids.add(entity.getUUID());
                continue;
            }
            UUID uuid = entity.getUUID();
            // Linear scan of the existing snapshots, which keeps an entity seen from two
            // overlapping boxes from being stored twice.
            boolean alreadyTracked = cp.entitySnapshots.stream()
                    .anyMatch(s -> s.originalUuid != null && s.originalUuid.equals(uuid));
            if (!alreadyTracked) {
                EntitySnapshotData snapshot = EntitySnapshotData.capture(entity);
                cp.entitySnapshots.add(snapshot);
                // A snapshot without an original UUID is still restored, but it never enters the
                // keep set.
                if (snapshot.originalUuid != null) {
                    cp.checkpointEntityUuids.add(snapshot.originalUuid);
                }
            }
        }
    }

    /**
     * Adds to the existing lists rather than clearing them. It uses the moving radius around the
     * owner's current position and around each other snapshotted player in the checkpoint
     * dimension.
     */
    public static void captureMovingTimelineEntities(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableEntityRewind || !(player.level() instanceof ServerLevel level)) return;
        MinecraftServer server = RbdServerAccess.server(player);
        PlayerRbdData data = server == null ? new PlayerRbdData() : RbdSavedData.get(server).getPlayer(player.getUUID());
        int radius = RbdProgression.effectiveMovingRadius(data);
        // Ticks elapsed since the checkpoint, floored at zero. For example, game time 5000 with
        // cp.gameTime 4000 gives 1000.
        long checkpointAge = Math.max(0L, level.getGameTime() - cp.gameTime);
        captureMovingEntitiesAround(level, player.getX(), player.getY(), player.getZ(), radius, cp, checkpointAge);

        if (server != null && cp.playerSnapshots != null) {
            for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
                // The owner is skipped because the sweep just above already covered them.
                if (snapshot == null || snapshot.playerUuid == null || snapshot.playerUuid.equals(player.getUUID())) continue;
                ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
                if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
                captureMovingEntitiesAround(level, affected.getX(), affected.getY(), affected.getZ(), radius, cp, checkpointAge);
            }
        }
    }

    private static void captureMovingEntitiesAround(ServerLevel level, double x, double y, double z, int radius, CheckpointData cp, long checkpointAge) {
        AABB box = new AABB(x - radius, y - radius, z - radius,
                x + radius, y + radius, z + radius);

        List<Entity> nearby = level.getEntities((Entity) null, box, EntityRewindManager::shouldSnapshot);
        for (Entity entity : nearby) {
            if (cp.entitySnapshots.size() >= ReturnByDeathMod.CONFIG.maxTrackedEntitySnapshots) {
                // Once past the cap, only entities old enough to predate the checkpoint go into
                // the keep set, so newer ones stay removable on restore.
                if (!isLikelyPostCheckpointSpawn(entity, checkpointAge)) cp.checkpointEntityUuids.add(entity.getUUID());
                continue;
            }

            UUID uuid = entity.getUUID();
            boolean alreadyTracked = cp.entitySnapshots.stream()
                    .anyMatch(s -> s.originalUuid != null && s.originalUuid.equals(uuid));
            if (alreadyTracked) {
                continue;
            }

            // Entities judged to have spawned after the checkpoint get no snapshot and no keep
            // entry, so restore discards them.
            if (isLikelyPostCheckpointSpawn(entity, checkpointAge)) {
                continue;
            }

            EntitySnapshotData snapshot = EntitySnapshotData.capture(entity);
            cp.entitySnapshots.add(snapshot);
            if (snapshot.originalUuid != null) {
                cp.checkpointEntityUuids.add(snapshot.originalUuid);
            }
        }
    }

    /**
     * Snapshots one container entity into the player's current checkpoint on demand. This only
     * happens if the entity is in the checkpoint dimension, not yet tracked, under the cap and not
     * newer than the checkpoint.
     */
    public static void recordContainerEntityTouch(ServerPlayer player, Entity entity) {
        if (player == null || entity == null) return;
        if (!(entity instanceof Container)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        CheckpointData cp = data.checkpoint;
        if (cp == null || cp.dimension == null) return;
        if (!cp.dimension.equals(level.dimension())) return;

        UUID uuid = entity.getUUID();
        boolean alreadyTracked = cp.entitySnapshots.stream()
                .anyMatch(s -> s.originalUuid != null && s.originalUuid.equals(uuid));
        if (alreadyTracked) return;

        // Unlike the sweeps, an entity past the cap is not added to the keep set here.
        if (cp.entitySnapshots.size() >= ReturnByDeathMod.CONFIG.maxTrackedEntitySnapshots) {
            return;
        }

        long checkpointAge = Math.max(0L, level.getGameTime() - cp.gameTime);
        if (isLikelyPostCheckpointSpawn(entity, checkpointAge)) {
            return;
        }

        EntitySnapshotData snapshot = EntitySnapshotData.capture(entity);
        cp.entitySnapshots.add(snapshot);
        if (snapshot.originalUuid != null) {
            cp.checkpointEntityUuids.add(snapshot.originalUuid);
        }
        // This runs outside checkpoint creation, so the saved data is flagged as changed to
        // persist the new snapshot.
        RbdSavedData.get(server).dirty();
    }

    /**
     * Runs in two phases. First it gathers candidates from several boxes and discards every one
     * whose UUID is not in the keep set. Then it moves or respawns each snapshot and queues
     * follow-up re-application.
     */
    public static void restoreNearbyEntities(ServerPlayer player, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.enableEntityRewind || cp.dimension == null) return;
        MinecraftServer server = RbdServerAccess.server(player);
        // Entities are restored into the checkpoint's dimension, which need not be the player's
        // current one.
        ServerLevel level = server == null ? null : server.getLevel(cp.dimension);
        if (level == null) return;

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        int radius = RbdProgression.effectiveEntityRadius(data);
        List<Entity> current = new ArrayList<>();
        AABB checkpointBox = new AABB(cp.x - radius, cp.y - radius, cp.z - radius, cp.x + radius, cp.y + radius, cp.z + radius);
        // The candidate list may hold the same entity several times because the boxes overlap; the
        // removed set below handles duplicates.
        current.addAll(level.getEntities((Entity) null, checkpointBox, EntityRewindManager::shouldRemoveOnRestore));

        int movingRadius = RbdProgression.effectiveMovingRadius(data);
        AABB currentPlayerBox = new AABB(player.getX() - movingRadius, player.getY() - movingRadius, player.getZ() - movingRadius,
                player.getX() + movingRadius, player.getY() + movingRadius, player.getZ() + movingRadius);
        // Candidates also come from a box of the moving radius around where the player stands now.
        current.addAll(level.getEntities((Entity) null, currentPlayerBox, EntityRewindManager::shouldRemoveOnRestore));

        if (cp.playerSnapshots != null) {
            for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
                if (snapshot == null || snapshot.playerUuid == null) continue;
                ServerPlayer affected = server.getPlayerList().getPlayer(snapshot.playerUuid);
                if (affected == null || !affected.level().dimension().equals(cp.dimension)) continue;
                AABB affectedBox = new AABB(affected.getX() - movingRadius, affected.getY() - movingRadius, affected.getZ() - movingRadius,
                        affected.getX() + movingRadius, affected.getY() + movingRadius, affected.getZ() + movingRadius);
                current.addAll(level.getEntities((Entity) null, affectedBox, EntityRewindManager::shouldRemoveOnRestore));
            }
        }

        for (EntitySnapshotData snapshot : cp.entitySnapshots) {
            // A 6-block half-width box around each snapshot position catches entities near where
            // it was taken. For example, (100, 64, 100) covers 94 to 106 on each axis.
            AABB snapBox = new AABB(snapshot.x - 6, snapshot.y - 6, snapshot.z - 6, snapshot.x + 6, snapshot.y + 6, snapshot.z + 6);
            current.addAll(level.getEntities((Entity) null, snapBox, EntityRewindManager::shouldRemoveOnRestore));
        }

        Set<UUID> checkpointUuids = new HashSet<>(cp.checkpointEntityUuids);
        Set<UUID> removed = new HashSet<>();
        for (Entity entity : current) {
            try {
                UUID uuid = entity.getUUID();
                // Checkpoint UUIDs include entities past the cap, so those survive even though
                // they have no snapshot.
                if (checkpointUuids.contains(uuid)) {
                    continue;
                }
                if (!removed.add(uuid)) {
                    continue;
                }
                // Failures on one entity are swallowed so the rest of the list is still processed.
                entity.discard();
            } catch (Throwable ignored) {
            }
        }

        // Each snapshot is handled inside its own try, so one bad snapshot does not stop the
        // others.
        for (EntitySnapshotData snapshot : cp.entitySnapshots) {
            try {
                if (snapshot.type == null) {
                    continue;
                }

                // If an entity with the original UUID and the same type still exists, it is
                // updated in place instead of being duplicated.
                Entity entity = snapshot.originalUuid == null ? null : level.getEntity(snapshot.originalUuid);
                if (entity != null && entity.getType() == snapshot.type) {
                    entity.setPos(snapshot.x, snapshot.y, snapshot.z);
                    entity.setYRot(snapshot.yRot);
                    entity.setXRot(snapshot.xRot);
                    snapshot.applyLivingState(entity);
                    snapshot.applyVillagerIdentity(entity);
                    snapshot.applyContainerInventory(entity);
                } else {
                    entity = snapshot.type.create(level, EntitySpawnReason.COMMAND);
                    if (entity == null) {
                        continue;
                    }

                    try {
                        if (snapshot.originalUuid != null) {
                            // Reusing the original UUID lets the pending queues and the next
                            // rewind's keep set find the new entity. If this throws, the entity
                            // keeps its generated UUID.
                            entity.setUUID(snapshot.originalUuid);
                        }
                    } catch (Throwable ignored) {
                    }

                    entity.setPos(snapshot.x, snapshot.y, snapshot.z);
                    entity.setYRot(snapshot.yRot);
                    entity.setXRot(snapshot.xRot);
                    snapshot.applyLivingState(entity);
                    snapshot.applyVillagerIdentity(entity);
                    snapshot.applyContainerInventory(entity);
                    // State is applied both before and after the entity joins the level.
                    level.addFreshEntity(entity);
                    snapshot.applyLivingState(entity);
                    snapshot.applyVillagerIdentity(entity);
                    snapshot.applyContainerInventory(entity);
                }

                // Living entities get 19 ticks of re-application, and villagers with saved data
                // get up to 119 ticks in the villager queue.
                if (entity instanceof LivingEntity) {
                    PENDING_LIVING_STATE_RESTORES.add(new PendingLivingStateRestore(level.dimension(), entity.getUUID(), snapshot, 20));
                }

                if (entity instanceof Villager && snapshot.villagerData != null) {
                    PENDING_VILLAGER_RESTORES.add(new PendingVillagerRestore(level.dimension(), entity.getUUID(), snapshot, 120));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static final class PendingLivingStateRestore {
        final ResourceKey<Level> dimension;
        final UUID uuid;
        final EntitySnapshotData snapshot;
        int ticksLeft;

        PendingLivingStateRestore(ResourceKey<Level> dimension, UUID uuid, EntitySnapshotData snapshot, int ticksLeft) {
            this.dimension = dimension;
            this.uuid = uuid;
            this.snapshot = snapshot;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final class PendingVillagerRestore {
        final ResourceKey<Level> dimension;
        final UUID uuid;
        final EntitySnapshotData snapshot;
        int ticksLeft;

        PendingVillagerRestore(ResourceKey<Level> dimension, UUID uuid, EntitySnapshotData snapshot, int ticksLeft) {
            this.dimension = dimension;
            this.uuid = uuid;
            this.snapshot = snapshot;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * tickCount is compared with the checkpoint age plus a 20-tick margin. With an age of 1000, a
     * tickCount of 500 gives 520 < 1000, so the entity counts as new. A tickCount of 990 gives
     * 1010, so it does not. An age of zero never flags anything.
     */
    private static boolean isLikelyPostCheckpointSpawn(Entity entity, long checkpointAgeTicks) {
        if (checkpointAgeTicks <= 0L) {
            return false;
        }
        try {
            return entity.tickCount + 20 < checkpointAgeTicks;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Players, markers, removed entities and explosives are excluded before any config switch is
     * read. Any entity that matches no later branch is always snapshotted.
     */
    private static boolean shouldSnapshot(Entity entity) {
        if (entity instanceof Player) return false;
        if (entity instanceof Marker) return false;
        if (entity.isRemoved()) return false;
        if (isExplosiveEntity(entity)) return false;
        if (entity instanceof ItemEntity) return ReturnByDeathMod.CONFIG.restoreDroppedItems;
        if (entity instanceof Projectile) return ReturnByDeathMod.CONFIG.restoreProjectiles;
        // Vehicles are recognised from the text of the entity type, not from a class check.
        if (isVehicle(entity) || entity instanceof HangingEntity) return ReturnByDeathMod.CONFIG.restoreVehiclesAndDecorations;
        if (entity instanceof LivingEntity) return ReturnByDeathMod.CONFIG.restoreMobs;
        return true;
    }

    /**
     * Matches substrings in the lower-cased string form of the entity type.
     */
    private static boolean isVehicle(Entity entity) {
        String type = String.valueOf(entity.getType()).toLowerCase(Locale.ROOT);
        return type.contains("boat") || type.contains("minecart");
    }

    private static boolean isExplosiveEntity(Entity entity) {
        String type = String.valueOf(entity.getType()).toLowerCase(Locale.ROOT);
        return type.contains("tnt")
                || type.contains("end_crystal")
                || type.contains("fireball")
                || type.contains("wither_skull");
    }

    /**
     * Removal uses the same filter as capture, so only kinds that could have been snapshotted are
     * discarded on restore.
     */
    private static boolean shouldRemoveOnRestore(Entity entity) {
        return shouldSnapshot(entity);
    }
}
