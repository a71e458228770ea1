// Stand-in for Minecraft's Registry (and its defaulted form, which answers the default for unknown ids).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : Identifier.parse(defaultId);
    }

    /**
     * Registering here works at any time, whereas the game freezes its built-in registries after
     * startup and then refuses new entries.
     */
    public <V extends T> V register(String id, V value) {
        Identifier parsed = Identifier.parse(id);
        if (values.putIfAbsent(parsed, value) != null) throw new IllegalStateException("Duplicate registration " + parsed);
        ids.put(value, parsed);
        return value;
    }

    public boolean containsKey(Identifier id) { return values.containsKey(id); }
    public T getValue(Identifier id) { return values.getOrDefault(id, defaultId == null ? null : values.get(defaultId)); }
    public Identifier getKey(T value) { return ids.getOrDefault(value, defaultId); }
    public Set<Identifier> keySet() { return values.keySet(); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> id) {
        T value = values.get(id.identifier());
        if (value == null) throw new NoSuchElementException("Missing " + id.identifier() + " in " + key.identifier());
        // A new Reference is built on every call, while the game keeps one reference per entry.
        return new Holder.Reference<>(id, value);
    }
}
