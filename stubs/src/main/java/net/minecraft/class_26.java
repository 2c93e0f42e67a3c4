// Stand-in for Minecraft's PersistentStateManager (class_26): saved data per id, written to and read
// from a map standing for the world's data directory
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved data lives in the given map instead of files, and is parsed without the game's data
 * fixing.
 */
public class class_26
{
    private final Map<String, class_2520> files;
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_10741<?>> types = new HashMap<>();

    public class_26(Map<String, class_2520> files)
    {
        this.files = files;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type)
    {
        T state = (T) loaded.get(type.id);
        if (state == null)
        {
            class_2520 saved = files.get(type.id);
            state = saved == null ? type.constructor.get() : type.codec.parse(class_2509.field_11560, saved).getOrThrow();
            loaded.put(type.id, state);
            types.put(type.id, type);
        }
        return state;
    }

    public void method_125()
    {
        loaded.forEach((id, state) -> {
            if (state.method_79())
            {
                files.put(id, encode(types.get(id), state));
                state.method_78(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_18> class_2520 encode(class_10741<T> type, class_18 state)
    {
        return type.codec.encodeStart(class_2509.field_11560, (T) state).getOrThrow();
    }
}
