// Stand-in for Minecraft's Item (class_1792)
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792
{
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();
    final Map<class_9331<?>, Object> components;
    private final class_5321<class_1792> key;
    private final int maxCount;

    public class_1792(class_1793 settings)
    {
        this.key = settings.key;
        this.maxCount = settings.maxCount;
        this.components = new HashMap<>(settings.components);
    }

    public int method_7882()
    {
        return maxCount;
    }

    public class_1269 method_7884(class_1838 context)
    {
        return class_1269.field_5811;
    }

    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand)
    {
        return class_1269.field_5811;
    }

    public class_1799 method_7858()
    {
        // This stub always gives the empty stack, while the game gives a one-item stack of this
        // item.
        return class_1799.field_8037;
    }

    protected static class_3965 method_7872(class_1937 world, class_1657 player, class_3959.class_242 fluidHandling)
    {
        class_243 eye = player.method_5836(1.0F);
        class_243 dir = player.method_5828(1.0F);
        double range = player.method_55754();
        class_243 end = eye.method_1031(dir.field_1352 * range, dir.field_1351 * range, dir.field_1350 * range);
        return world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17559, fluidHandling, player));
    }

    protected String method_7876()
    {
        return key == null ? "item.unregistered" : "item." + key.method_29177().method_12836() + "." + key.method_29177().method_12832();
    }

    public class_2561 method_7864(class_1799 stack)
    {
        return class_2561.method_43471(method_7876());
    }

    public static class_1792 method_7867(class_2248 block)
    {
        return BLOCK_ITEMS.getOrDefault(block, class_1802.field_8162);
    }

    protected class_5321<class_1792> registryKey()
    {
        return key;
    }

    @Override
    public String toString()
    {
        return key == null ? super.toString() : key.method_29177().toString();
    }

    public static class class_1793
    {
        class_5321<class_1792> key;
        int maxCount = 64;
        final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 method_63686(class_5321<class_1792> key)
        {
            this.key = key;
            return this;
        }

        public class_1793 method_7889(int maxCount)
        {
            this.maxCount = maxCount;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value)
        {
            components.put(type, value);
            return this;
        }
    }
}
