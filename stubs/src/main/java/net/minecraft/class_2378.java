// Stand-in for Minecraft's Registry (class_2378): entries stored and looked up by id
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> implements Iterable<T>
{
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final class_2960 defaultId;

    public class_2378(class_2960 defaultId)
    {
        this.defaultId = defaultId;
    }

    /**
     * The stub has no freezing, so a late registration still succeeds; the game's registries
     * reject new entries once frozen.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry)
    {
        if (registry.byId.containsKey(id))
            throw new IllegalStateException("Duplicate registration for " + id);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry)
    {
        return method_10230(registry, key.method_29177(), entry);
    }

    public T method_63535(class_2960 id)
    {
        T entry = byId.get(id);
        return entry != null || defaultId == null ? entry : byId.get(defaultId);
    }

    public class_2960 method_10221(T entry)
    {
        class_2960 id = ids.get(entry);
        return id != null || defaultId == null ? id : defaultId;
    }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
