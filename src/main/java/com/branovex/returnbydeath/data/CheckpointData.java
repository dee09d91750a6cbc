/*
 * Holds what a checkpoint captures: position and facing, health, hunger, experience, inventory and
 * trinket snapshots, and world time. Fields marked transient are skipped by serializers that honor
 * that keyword, so such a serializer keeps only the dimension id, the plain numbers and the two
 * snapshots.
 */
package com.branovex.returnbydeath.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CheckpointData {
    public transient ResourceKey<Level> dimension;
    /**
     * Text form of the dimension, kept beside the transient key; it is the overworld unless
     * something sets it.
     */
    public String dimensionId = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public float health;

    public int foodLevel;
    public float saturation;

    public int xpLevel;
    public float xpProgress;
    public int totalXp;

    public InventorySnapshot inventory;
    public TrinketsSnapshot trinkets;

    public long gameTime;
    public long dayTime;

    /**
     * These collections are final and start empty, so callers fill and clear them in place rather
     * than replacing them.
     */
    public final transient List<MobEffectInstance> effects = new ArrayList<>();
    public final transient List<BlockChangeData> blockChanges = new ArrayList<>();
    public final transient List<EntitySnapshotData> entitySnapshots = new ArrayList<>();
    public final transient List<PlayerSnapshotData> playerSnapshots = new ArrayList<>();
    public final transient Set<UUID> checkpointEntityUuids = new HashSet<>();
    public final transient List<BlockPos> touchedContainers = new ArrayList<>();
    /**
     * Keyed by position, so each block holds one state, and a second put for the same position
     * replaces the earlier state.
     */
    public final transient Map<BlockPos, BlockState> observedBlockStates = new HashMap<>();
    public final transient Map<BlockPos, BlockState> timelineAreaBlockStates = new HashMap<>();
    /**
     * A set, so adding the same key twice keeps one entry.
     */
    public final transient Set<String> timelineAreaKeys = new HashSet<>();
    public final transient Map<BlockPos, BlockState> explosionBlockStates = new HashMap<>();
}
