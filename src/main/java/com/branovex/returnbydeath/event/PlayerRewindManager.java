/*
 * Snapshots online players at checkpoint time and puts them back when the owner rewinds.
 * capturePlayers fills cp.playerSnapshots with every player, or with those in the owner's
 * dimension within a radius. restorePlayers restores each captured player other than the owner
 * straight away and queues two repeat restores. tickPendingRestores runs those repeats, so it has
 * to be called once per server tick.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.CheckpointData;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.PlayerSnapshotData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class PlayerRewindManager {
    /**
     * Repeat restores waiting for their tick; entries for the same player can coexist.
     */
    private static final List<PendingPlayerRestore> PENDING_RESTORES = new ArrayList<>();

    private PlayerRewindManager() {
    }

    public static void capturePlayers(ServerPlayer owner, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.multiplayerPlayerRewind) return;
        MinecraftServer server = RbdServerAccess.server(owner);
        if (server == null) return;

        // Replaces any earlier player snapshots on this checkpoint.
        cp.playerSnapshots.clear();
        // A null mode means nearby, and any value other than "all", compared without regard to
        // case, behaves as nearby.
        String mode = ReturnByDeathMod.CONFIG.multiplayerRewindMode == null
                ? "nearby"
                : ReturnByDeathMod.CONFIG.multiplayerRewindMode.toLowerCase(Locale.ROOT);

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(owner.getUUID());
        // The radius is at least 16. For example, a moving radius of 10 becomes 16, which gives a
        // squared distance of 256.
        int radius = Math.max(16, RbdProgression.effectiveMovingRadius(data));
        double radiusSqr = (double) radius * radius;

        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            boolean include = "all".equals(mode);
            if (!include) {
                // The owner passes this test at distance zero, so its own snapshot is stored too;
                // restorePlayers skips it.
                include = other.level().dimension().equals(owner.level().dimension()) && other.distanceToSqr(owner) <= radiusSqr;
            }
            if (!include) continue;

            cp.playerSnapshots.add(PlayerSnapshotData.capture(other));
        }
    }

    public static void restorePlayers(ServerPlayer owner, CheckpointData cp) {
        if (!ReturnByDeathMod.CONFIG.multiplayerPlayerRewind) return;
        MinecraftServer server = RbdServerAccess.server(owner);
        if (server == null) return;

        for (PlayerSnapshotData snapshot : cp.playerSnapshots) {
            if (snapshot.playerUuid == null || snapshot.playerUuid.equals(owner.getUUID())) continue;
            ServerPlayer target = server.getPlayerList().getPlayer(snapshot.playerUuid);
            if (target == null) continue;

            snapshot.restore(server, target);
            // Repeats fire on the 1st and 5th following tickPendingRestores calls.
            PENDING_RESTORES.add(new PendingPlayerRestore(target.getUUID(), snapshot, 1));
            PENDING_RESTORES.add(new PendingPlayerRestore(target.getUUID(), snapshot, 5));
        }
    }

    public static void tickPendingRestores(MinecraftServer server) {
        if (server == null || PENDING_RESTORES.isEmpty()) {
            return;
        }

        Iterator<PendingPlayerRestore> it = PENDING_RESTORES.iterator();
        while (it.hasNext()) {
            PendingPlayerRestore pending = it.next();
            // The count drops before the check, so an entry queued with 1 fires on the first call.
            pending.ticksLeft--;
            if (pending.ticksLeft > 0) {
                continue;
            }

            ServerPlayer target = server.getPlayerList().getPlayer(pending.playerUuid);
            if (target != null) {
                pending.snapshot.restore(server, target);
                target.setDeltaMovement(Vec3.ZERO);
                // Zeroed motion is flagged so the server sends the new velocity to the client.
                target.hurtMarked = true;
            }
            // The entry is removed whether or not the player is still online.
            it.remove();
        }
    }

    private static final class PendingPlayerRestore {
        final UUID playerUuid;
        final PlayerSnapshotData snapshot;
        int ticksLeft;

        PendingPlayerRestore(UUID playerUuid, PlayerSnapshotData snapshot, int ticksLeft) {
            this.playerUuid = playerUuid;
            this.snapshot = snapshot;
            this.ticksLeft = ticksLeft;
        }
    }
}
