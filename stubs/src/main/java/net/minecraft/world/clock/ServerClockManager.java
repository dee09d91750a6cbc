// Stand-in for Minecraft's net.minecraft.world.clock.ServerClockManager: the server's clocks, one tick per server tick.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<Holder<WorldClock>, Long> ticks = new HashMap<>();

    public long getTotalTicks(Holder<WorldClock> clock) {
        return ticks.getOrDefault(clock, 0L);
    }

    public void setTotalTicks(Holder<WorldClock> clock, long value) {
        ticks.put(clock, value);
    }

    public void tick() {
        ticks.replaceAll((clock, value) -> value + 1L);
    }
}
