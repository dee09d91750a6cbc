// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: a player's progress in each advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** True when the criterion was newly earned. */
    public boolean award(AdvancementHolder advancement, String criterionName) {
        // Only records the criterion; Minecraft also grants rewards and announces completed
        // advancements.
        return getOrStartProgress(advancement).grantProgress(criterionName);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value().criteria()));
    }
}
