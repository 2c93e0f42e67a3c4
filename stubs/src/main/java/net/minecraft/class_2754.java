// Stand-in for Minecraft's EnumProperty (class_2754)
package net.minecraft;

import java.util.List;

public final class class_2754<T extends Enum<T>> extends class_2769<T>
{
    private final List<T> values;

    private class_2754(String name, Class<T> type, List<T> values)
    {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> class_2754<T> method_11849(String name, Class<T> type, T... values)
    {
        // An empty value list is accepted here; the game throws.
        return new class_2754<>(name, type, List.of(values));
    }

    public List<T> method_11898() { return values; }
}
