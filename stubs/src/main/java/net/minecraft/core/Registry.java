// Stand-in for Minecraft's net.minecraft.core.Registry: values kept by id, looked up both ways.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.registerForHolder(id, value);
    }

    private Holder.Reference<T> registerForHolder(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(value);
        byId.put(id, holder);
        // A value registered under a second id is not rejected; getKey then gives the later id,
        // whereas Minecraft throws.
        byValue.put(value, id);
        return holder;
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }
}
