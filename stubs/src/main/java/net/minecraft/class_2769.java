// Stand-in for Minecraft's Property (class_2769): a named block-state property with its allowed values
package net.minecraft;

import java.util.List;

/**
 * Equality here is by identity; the game's Property compares name and type in equals and hashCode.
 */
public abstract class class_2769<T extends Comparable<T>>
{
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type)
    {
        this.name = name;
        this.type = type;
    }

    public String method_11899() { return name; }
    public Class<T> method_11902() { return type; }
    public abstract List<T> method_11898();
    public String toString() { return name; }
}
