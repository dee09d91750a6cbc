/*
 * Holds one player's curse state: the unlock flag, level, loop and witch counters, game-time
 * stamps for cooldowns, checkpoints and hand use, and the current checkpoint. resetCurse puts each
 * field back to its declared default.
 */
package com.branovex.returnbydeath.data;

public class PlayerRbdData {
    public boolean unlocked = false;
    public long cooldownUntilGameTime = 0L;
    public long nextAutoCheckpointGameTime = 0L;
    public long lastSleepCheckpointGameTime = 0L;
    public int rbdLevel = 0;
    public int consecutiveDeathLoops = 0;
    public long lastReturnGameTime = 0L;
    public boolean metWitch = false;
    public int witchUpgradesReceived = 0;
    public String lastMemoryHint = "";
    public long lastUnseenHandUseGameTime = 0L;
    public long lastUnseenHandFeedbackGameTime = 0L;
    public boolean unseenHandUnlockAnnounced = false;
    /**
     * Null until a checkpoint is stored; resetCurse sets it back to null.
     */
    public CheckpointData checkpoint;

    /**
     * Any new field must be reset here as well, or a reset player keeps its old value.
     */
    public void resetCurse() {
        unlocked = false;
        cooldownUntilGameTime = 0L;
        nextAutoCheckpointGameTime = 0L;
        lastSleepCheckpointGameTime = 0L;
        rbdLevel = 0;
        consecutiveDeathLoops = 0;
        lastReturnGameTime = 0L;
        metWitch = false;
        witchUpgradesReceived = 0;
        lastMemoryHint = "";
        lastUnseenHandUseGameTime = 0L;
        lastUnseenHandFeedbackGameTime = 0L;
        unseenHandUnlockAnnounced = false;
        checkpoint = null;
    }
}
