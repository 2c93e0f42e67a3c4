// Stand-in for Minecraft's HandledScreens (class_3929): screen providers by screen handler type
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {}

    public static <M extends class_1703, U extends class_465<M>> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate registration for " + class_7923.field_41187.method_10221(type));
        }
    }

    public static class_3930<?, ?> method_17540(class_3917<?> type) {
        return PROVIDERS.get(type);
    }

    // Opens the screen for a handler type the server opened: creates the client handler, the
    // screen, and sets both on the client
    public static <T extends class_1703> void method_17541(class_3917<T> type, class_310 client, int id, class_2561 title) {
        // An unregistered type is dropped silently here, unlike Minecraft, which logs a warning.
        if (PROVIDERS.containsKey(type)) open(client, type.method_17434(id, client.field_1724.method_31548()), title);
    }

    // Stand-in only (Fabric's client side of an extended screen opening does the same): shows an
    // already created client handler in the screen registered for its type
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(class_310 client, class_1703 handler, class_2561 title) {
        class_3930 provider = PROVIDERS.get(handler.method_17358());
        if (provider == null) return;
        class_465<?> screen = provider.create(handler, client.field_1724.method_31548(), title);
        client.field_1724.field_7512 = handler;
        client.method_1507(screen);
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_465<T>> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
