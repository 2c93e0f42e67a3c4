// Stand-in for Minecraft's IntProperty (class_2758)
package net.minecraft;

import java.util.List;
import java.util.stream.IntStream;

public final class class_2758 extends class_2769<Integer>
{
    private final List<Integer> values;

    private class_2758(String name, int min, int max)
    {
        super(name, Integer.class);
        if (min < 0 || max <= min)
            throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }

    public List<Integer> method_11898() { return values; }
}
