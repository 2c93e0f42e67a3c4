// Stand-in for Minecraft's ModelTextures (class_10419, newer than 1.21.3)
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public record class_10419(Map<String, class_4730> textures) {
    public record class_10420(Map<String, class_4730> textures) {
        public static final class class_10421 {
            private final Map<String, class_4730> textures = new LinkedHashMap<>();

            public class_10421 method_65548(String name, class_4730 sprite) {
                textures.put(name, sprite);
                return this;
            }

            public class_10420 method_65547() {
                return new class_10420(Map.copyOf(textures));
            }
        }
    }
}
