// Stand-in for Minecraft's ModelPart (class_630)
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_630 {
    public float field_3657, field_3656, field_3655;

    /**
     * Cuboids and children are dropped here; Minecraft's ModelPart keeps both and renders them.
     */
    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
    }

    public void method_2851(float x, float y, float z) {
        field_3657 = x;
        field_3656 = y;
        field_3655 = z;
    }

    public static final class class_628 {
    }
}
