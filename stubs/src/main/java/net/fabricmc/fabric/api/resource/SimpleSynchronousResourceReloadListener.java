// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

/**
 * Extends no listener interfaces here, unlike Fabric API's.
 */
public interface SimpleSynchronousResourceReloadListener
{
    class_2960 getFabricId();
    void method_14491(class_3300 manager);
}
