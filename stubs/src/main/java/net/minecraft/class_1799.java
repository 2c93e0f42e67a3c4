// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and its components
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799
{
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);
    public static final Codec<class_1799> field_49266 = new Codec<>()
    {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack)
        {
            // Only the id and count are written and components are dropped, while the game's codec
            // also writes them.
            Map<String, T> map = new LinkedHashMap<>();
            if (!stack.method_7960())
            {
                map.put("id", ops.createString(class_7923.field_41178.method_10221(stack.method_7909()).toString()));
                map.put("count", ops.createNumeric(stack.method_7947()));
            }
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input)
        {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("id"))
                {
                    return DataResult.success(field_8037);
                }
                return ops.getStringValue(map.get("id")).flatMap(id -> {
                    int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
                    class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
                    return DataResult.success(item == null ? field_8037 : new class_1799(item, count));
                });
            });
        }
    };
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437(
        (buf, stack) -> {
            // The count goes as a plain int and the id as text, with no components, while the game
            // writes a var-int count, a registry id and component changes.
            buf.method_53002(stack.method_7947());
            if (!stack.method_7960())
            {
                buf.method_10814(class_7923.field_41178.method_10221(stack.method_7909()).toString());
            }
        },
        buf -> {
            int count = buf.readInt();
            return count <= 0 ? field_8037 : new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(buf.method_19772())), count);
        });
    public static final Codec<class_1799> field_24671 = new Codec<>()
    {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack)
        {
            return stack.method_7960() ? DataResult.error("Empty stack") : field_49266.encodeStart(ops, stack);
        }

        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input)
        {
            return field_49266.parse(ops, input).flatMap(stack -> stack.method_7960() ? DataResult.error("Empty stack") : DataResult.success(stack));
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1792 item)
    {
        this(item, 1);
    }

    public class_1799(class_2248 block)
    {
        this(class_1792.method_7867(block), 1);
    }

    public class_1799(class_1792 item, int count)
    {
        this.item = item;
        this.count = count;
        this.components = item == null ? new HashMap<>() : new HashMap<>(item.components);
    }

    public boolean method_7960()
    {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909()
    {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947()
    {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count)
    {
        this.count = count;
    }

    public void method_7933(int amount)
    {
        method_7939(method_7947() + amount);
    }

    public void method_7934(int amount)
    {
        method_7933(-amount);
    }

    public int method_7914()
    {
        return method_7909().method_7882();
    }

    public class_1799 method_7971(int amount)
    {
        int n = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        split.method_7939(n);
        method_7934(n);
        return split;
    }

    public class_1799 method_7972()
    {
        if (method_7960())
        {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public class_2561 method_7964()
    {
        // A custom name component is not consulted here, while the game's stack shows it first.
        return method_7909().method_7864(this);
    }

    public boolean method_31573(class_6862<class_1792> tag)
    {
        return tag.contains(method_7909());
    }

    public boolean method_57826(class_9331<?> type)
    {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type)
    {
        return (T) components.get(type);
    }

    public static boolean method_7984(class_1799 a, class_1799 b)
    {
        return a.method_7909() == b.method_7909();
    }

    public static boolean method_31577(class_1799 a, class_1799 b)
    {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    public static boolean method_7973(class_1799 a, class_1799 b)
    {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override
    public String toString()
    {
        return method_7947() + " " + method_7909();
    }
}
