// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: the criteria still to earn.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(Set<String> criteria) {
        this.remaining = new HashSet<>(criteria);
    }

    public boolean grantProgress(String criterion) {
        return remaining.remove(criterion);
    }

    public boolean isDone() {
        // All criteria needed; Minecraft needs one per group.
        return remaining.isEmpty();
    }
}
