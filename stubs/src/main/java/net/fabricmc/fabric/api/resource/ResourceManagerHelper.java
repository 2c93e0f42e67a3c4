// Stand-in for Fabric API's ResourceManagerHelper: reload listeners per resource type.
// reload() (stand-in only) is what the host calls when it (re)loads resources.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourceManagerHelper
{
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
    private final Map<class_2960, SimpleSynchronousResourceReloadListener> listeners = new LinkedHashMap<>();

    public static ResourceManagerHelper get(class_3264 type) { return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper()); }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener)
    {
        // A repeated id throws here; Fabric logs a warning and ignores the second listener.
        if (listeners.putIfAbsent(listener.getFabricId(), listener) != null)
            throw new IllegalStateException("Duplicate reload listener " + listener.getFabricId());
    }

    public void reload(class_3300 manager)
    {
        listeners.values().forEach(listener -> listener.method_14491(manager));
    }
}
