// Stand-in for Minecraft's BlockEntityRendererFactories (class_5616): renderer factories by type
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?, ?>> FACTORIES = new LinkedHashMap<>();

    private class_5616() {}

    public static <T extends class_2586, S> void method_32144(class_2591<? extends T> type, class_5614<T, S> factory) {
        FACTORIES.put(type, factory);
    }

    public static class_5614<?, ?> get(class_2591<?> type) {
        return FACTORIES.get(type);
    }

    // Creates one renderer per registered type, as the game does on resource reload
    public static Map<class_2591<?>, class_827<?, ?>> method_32146(class_5614.class_5615 context) {
        Map<class_2591<?>, class_827<?, ?>> renderers = new LinkedHashMap<>();
        FACTORIES.forEach((type, factory) -> renderers.put(type, factory.create(context)));
        return renderers;
    }
}
