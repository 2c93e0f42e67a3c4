// Stand-in for Minecraft's NbtCompound (class_2487): a map of named values with Optional getters
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2487 implements class_2520
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Matches only the exact stored Java type, so an int read back as a long gives empty here; the
     * game's compound converts between numeric tags and reads bytes as booleans.
     */
    private <T> Optional<T> get(String key, Class<T> type)
    {
        Object v = values.get(key);
        return type.isInstance(v) ? Optional.of(type.cast(v)) : Optional.empty();
    }

    public Set<String> method_10541() { return values.keySet(); }
    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10544(String key, long value) { values.put(key, value); }
    public void method_10548(String key, float value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, value); }

    public class_2520 method_10566(String key, class_2520 value)
    {
        Object old = values.put(key, value instanceof class_2509.Value v ? v.value() : value);
        return old == null ? null : class_2509.wrap(old);
    }

    public class_2520 method_10580(String key)
    {
        Object v = values.get(key);
        return v == null ? null : class_2509.wrap(v);
    }

    public Optional<String> method_10558(String key) { return get(key, String.class); }
    public Optional<Integer> method_10550(String key) { return get(key, Integer.class); }
    public Optional<Long> method_10537(String key) { return get(key, Long.class); }
    public Optional<Float> method_10583(String key) { return get(key, Float.class); }
    public Optional<Boolean> method_10577(String key) { return get(key, Boolean.class); }
    public Optional<class_2487> method_10562(String key) { return get(key, class_2487.class); }

    public String toString() { return values.toString(); }
}
