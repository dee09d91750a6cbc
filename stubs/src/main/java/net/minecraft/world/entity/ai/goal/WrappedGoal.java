// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private boolean running;

    /**
     * Always false in this stub.
     */
    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }
}
