// Stand-in for Minecraft's RegistryKey (class_5321): a registry id plus an entry id
package net.minecraft;

public final class class_5321<T>
{
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value)
    {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id)
    {
        // Each call makes a new key; Minecraft interns keys, so equal keys are one object there.
        return new class_5321<>(registry.value, id);
    }

    static <T> class_5321<class_2378<T>> ofRegistry(String name)
    {
        return new class_5321<>(class_2960.method_60656("root"), class_2960.method_60656(name));
    }

    public class_2960 method_29177() { return value; }

    public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }
    public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
    public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
