// Stand-in for Minecraft's ResourceManager (class_3300): looks resources up on the class path
// (assets/<namespace>/<path>), the way the game reads the mod jar's resource pack
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300
{
    private final class_3264 type;

    public class_3300(class_3264 type)
    {
        this.type = type;
    }

    public Optional<class_3298> method_14486(class_2960 id)
    {
        URL url = Thread.currentThread().getContextClassLoader()
            .getResource(type.directory + "/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }
}
