// Stand-in for Minecraft's RenderLayer (class_1921)
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();
    public final String name;
    public final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    // one shared layer per name and texture, as the game's memoized factories give
    static class_1921 of(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, texture));
    }

    public String toString() {
        return "RenderLayer[" + name + (texture != null ? ":" + texture : "") + "]";
    }
}
