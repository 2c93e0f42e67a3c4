// Stand-in for Minecraft's TagKey (class_6862); the values bound to a tag are kept here
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327)
{
    /**
     * Minecraft keeps tag contents on registry entries, not in TagKey.
     */
    private static final Map<class_6862<?>, Set<Object>> BOUND = new HashMap<>();

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id)
    {
        return new class_6862<>(registry, id);
    }

    public void bind(T value)
    {
        BOUND.computeIfAbsent(this, k -> new HashSet<>()).add(value);
    }

    public boolean contains(T value)
    {
        return BOUND.getOrDefault(this, Set.of()).contains(value);
    }
}
