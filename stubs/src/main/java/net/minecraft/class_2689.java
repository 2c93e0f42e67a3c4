// Stand-in for Minecraft's StateManager (class_2689): every combination of an owner's property values
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class class_2689<O, S extends class_2688<O, S>>
{
    private final List<S> states;

    private class_2689(O owner, class_2691<O, S> factory, Map<String, class_2769<?>> properties)
    {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> property : new TreeMap<>(properties).values())
        {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos)
                for (Comparable<?> value : property.method_11898())
                {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(property, value);
                    next.add(m);
                }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> table = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> combo : combos)
        {
            S state = factory.create(owner, combo);
            table.put(combo, state);
            list.add(state);
        }
        for (S state : list)
            state.method_28496(table);
        this.states = List.copyOf(list);
    }

    public S method_11664() { return states.get(0); }

    public List<S> method_11662() { return states; }

    public static class class_2690<O, S extends class_2688<O, S>>
    {
        private final O owner;
        private final Map<String, class_2769<?>> named = new LinkedHashMap<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(class_2769<?>... properties)
        {
            for (class_2769<?> property : properties)
            {
                if (property.method_11898().size() <= 1)
                    throw new IllegalArgumentException(owner + " attempted use property " + property + " with <= 1 possible values");
                // A name added twice silently replaces the earlier property here, where the game's
                // builder throws on a duplicate name; names are not checked for allowed characters
                // either.
                named.put(property.method_11899(), property);
            }
            return this;
        }

        public class_2689<O, S> method_11668(class_2691<O, S> factory)
        {
            return new class_2689<>(owner, factory, named);
        }
    }

    public interface class_2691<O, S>
    {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }
}
