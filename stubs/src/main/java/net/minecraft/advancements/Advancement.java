// Stand-in for Minecraft's net.minecraft.advancements.Advancement: its display (none for recipe unlocks) and criteria.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

public record Advancement(Optional<DisplayInfo> display, Set<String> criteria) {
}
