// Stand-in for Fabric API's EventFactory
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.function.Function;
import net.minecraft.class_2960;

public final class EventFactory
{
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory)
    {
        return new Event<>(type, invokerFactory);
    }

    public static <T> Event<T> createWithPhases(Class<? super T> type, Function<T[], T> invokerFactory, class_2960... phases)
    {
        // Nothing checks that the phases include DEFAULT_PHASE exactly once, which Fabric API
        // enforces by throwing.
        Event<T> event = new Event<>(type, invokerFactory);
        event.phaseOrder.addAll(List.of(phases));
        return event;
    }
}
