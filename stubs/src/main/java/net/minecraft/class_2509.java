// Stand-in for Minecraft's NbtOps (class_2509): DynamicOps over NBT elements
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2509 implements DynamicOps<class_2520>
{
    public static final class_2509 field_11560 = new class_2509();

    // A primitive or list element (string, number, boolean, List<class_2520>); compounds store it unwrapped
    public record Value(Object value) implements class_2520 {}

    static class_2520 wrap(Object raw) { return raw instanceof class_2520 e ? e : new Value(raw); }

    private static <T> DataResult<T> as(class_2520 input, Class<T> type)
    {
        return input instanceof Value v && type.isInstance(v.value())
            ? DataResult.success(type.cast(v.value()))
            : DataResult.error("Not a " + type.getSimpleName() + ": " + input);
    }

    public class_2520 createString(String value) { return new Value(value); }
    public class_2520 createNumeric(Number value) { return new Value(value); }
    public class_2520 createBoolean(boolean value) { return new Value(value); }
    public class_2520 createList(List<class_2520> values) { return new Value(List.copyOf(values)); }

    public class_2520 createMap(Map<String, class_2520> entries)
    {
        class_2487 nbt = new class_2487();
        entries.forEach(nbt::method_10566);
        return nbt;
    }

    public DataResult<String> getStringValue(class_2520 input) { return as(input, String.class); }
    public DataResult<Number> getNumberValue(class_2520 input) { return as(input, Number.class); }
    /**
     * Only a value made as a boolean passes; the game's ops store booleans as bytes, so a number
     * reads as a boolean (non-zero is true) and a boolean reads as a number.
     */
    public DataResult<Boolean> getBooleanValue(class_2520 input) { return as(input, Boolean.class); }

    @SuppressWarnings("unchecked")
    public DataResult<List<class_2520>> getList(class_2520 input) { return as(input, List.class).map(l -> (List<class_2520>) l); }

    public DataResult<Map<String, class_2520>> getMap(class_2520 input)
    {
        if (!(input instanceof class_2487 nbt))
            return DataResult.error("Not a compound: " + input);
        Map<String, class_2520> out = new LinkedHashMap<>();
        for (String key : nbt.method_10541())
            out.put(key, nbt.method_10580(key));
        return DataResult.success(out);
    }
}
