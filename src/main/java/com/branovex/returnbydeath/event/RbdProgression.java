/*
 * Turns a player's stored curse level and the mod config into ability checks, rewind radii and
 * display names. setLevel and addLevel clamp every write to the range 0 to maxLevel, while the
 * checks read the stored level as is. Level thresholds and radii taken from config are floored to
 * 1.
 */
package com.branovex.returnbydeath.event;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.PlayerRbdData;

public final class RbdProgression {
    private RbdProgression() {
    }

    public static int maxLevel() {
        // A config value of 0 or below still yields a cap of 1.
        return Math.max(1, ReturnByDeathMod.CONFIG.maxRbdLevel);
    }

    public static int clampLevel(int level) {
        // With a cap of 5, 7 becomes 5 and -2 becomes 0.
        return Math.max(0, Math.min(maxLevel(), level));
    }

    public static void setLevel(PlayerRbdData data, int level) {
        data.rbdLevel = clampLevel(level);
    }

    public static void addLevel(PlayerRbdData data, int amount) {
        // A negative amount lowers the level, and the result is clamped the same way.
        setLevel(data, data.rbdLevel + amount);
    }

    // Lingering Memory starts at RBD II.
    public static boolean hasLingeringMemory(PlayerRbdData data) {
        return data.rbdLevel >= 2;
    }

    public static boolean hasMercyReturn(PlayerRbdData data) {
        // With the requirement switched off, mercy is granted even at level 0.
        if (!ReturnByDeathMod.CONFIG.mercyRequiresRbdLevel) {
            return true;
        }

        // A configured minimum of 0 still requires level 1.
        return data.rbdLevel >= Math.max(1, ReturnByDeathMod.CONFIG.mercyMinimumRbdLevel);
    }

    public static boolean hasDeeperRewind(PlayerRbdData data) {
        return data.rbdLevel >= 4;
    }

    public static int effectiveBlockRadius(PlayerRbdData data) {
        int base = Math.max(1, ReturnByDeathMod.CONFIG.blockRewindRadius);

        // Taking the larger value means a smaller level-four setting never shrinks the radius
        // below the base.
        return hasDeeperRewind(data)
                ? Math.max(base, ReturnByDeathMod.CONFIG.levelFourBlockRewindRadius)
                : base;
    }

    public static int effectiveEntityRadius(PlayerRbdData data) {
        int base = Math.max(1, ReturnByDeathMod.CONFIG.entityRewindRadius);

        return hasDeeperRewind(data)
                ? Math.max(base, ReturnByDeathMod.CONFIG.levelFourEntityRewindRadius)
                : base;
    }

    public static int effectiveMovingRadius(PlayerRbdData data) {
        int base = Math.max(1, ReturnByDeathMod.CONFIG.movingRewindRadius);

        return hasDeeperRewind(data)
                ? Math.max(base, ReturnByDeathMod.CONFIG.levelFourMovingRewindRadius)
                : base;
    }

    public static boolean hasUnseenHand(PlayerRbdData data) {
        return data.rbdLevel >= Math.max(1, ReturnByDeathMod.CONFIG.unseenHandRequiredLevel);
    }

    public static String levelName(int level) {
        return switch (level) {
            case 0 -> "RBD 0 - Locked";
            case 1 -> "RBD I - Basic Curse";
            case 2 -> "RBD II - Lingering Memory";
            case 3 -> "RBD III - Witch's Mercy";
            case 4 -> "RBD IV - Deeper Rewind";
            // Covers level 5 and any other value outside 0 to 4, negatives included.
            default -> "RBD V - Forbidden Authority";
        };
    }
}
