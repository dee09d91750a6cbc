// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: no goals run here.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
