// Stand-in for Minecraft's TextureManager (class_1060)
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1060() {
        method_4616(class_1059.field_5275, new class_1059(class_1059.field_5275, ""));
        method_4616(class_1059.field_17898, new class_1059(class_1059.field_17898, "particle/"));
    }

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /**
     * An unknown id gives null here, unlike the game, which loads it.
     */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
