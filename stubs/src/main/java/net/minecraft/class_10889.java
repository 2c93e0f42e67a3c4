// Stand-in for Minecraft's BlockModelPart (class_10889, newer than 1.21.3)
package net.minecraft;

import java.util.List;

public interface class_10889 {
    List<class_777> method_68509(class_2350 side);

    boolean comp_3751();

    class_1058 comp_3752();
}
