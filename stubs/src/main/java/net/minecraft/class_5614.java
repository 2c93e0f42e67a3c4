// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614)
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586, S> {
    class_827<T, S> create(class_5615 context);

    final class class_5615 {
    }
}
