// Stand-in for Fabric API's Event: keeps its listeners; the invoker calls them all
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.class_2960;

public final class Event<T>
{
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();

    Event(Class<? super T> type, Function<T[], T> invokerFactory)
    {
        this.type = type;
        this.invokerFactory = invokerFactory;
    }

    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");
    final List<class_2960> phaseOrder = new ArrayList<>();
    private final Map<T, class_2960> phaseOf = new IdentityHashMap<>();

    /**
     * Appends without sorting, so the listener runs after those of later phases until a phased
     * register sorts the list, whereas Fabric API puts it in the default phase at once.
     */
    public void register(T listener) { listeners.add(listener); }

    // Listeners run phase by phase, in the order the event was created with
    public void register(class_2960 phase, T listener)
    {
        phaseOf.put(listener, phase);
        listeners.add(listener);
        listeners.sort(Comparator.comparingInt(l -> phaseOrder.indexOf(phaseOf.getOrDefault(l, DEFAULT_PHASE))));
    }

    @SuppressWarnings("unchecked")
    public T invoker() { return invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0))); }
}
