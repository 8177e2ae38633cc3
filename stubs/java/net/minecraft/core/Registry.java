package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for one of the game's registries: values by id, and ids by value. */
public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Identifier defaultId;

    /** defaultId: the entry that getValue gives for an unknown id, or null for none. */
    public Registry(Identifier defaultId) {
        this.defaultId = defaultId;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    /** Null for a value that was never registered. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }
}
