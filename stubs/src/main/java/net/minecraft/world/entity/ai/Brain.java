// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain: a mob's memories.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    /**
     * Stores every type; Minecraft's Brain drops types not registered for it.
     */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }
}
