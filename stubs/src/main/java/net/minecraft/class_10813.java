// Stand-in for Minecraft's SimpleModel, the model debug name (class_10813, newer than 1.21.3)
package net.minecraft;

@FunctionalInterface
public interface class_10813 {
    String name();
}
