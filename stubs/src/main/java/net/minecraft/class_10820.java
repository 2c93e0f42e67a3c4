// Stand-in for Minecraft's unbaked model Geometry (class_10820, newer than 1.21.3)
package net.minecraft;

public interface class_10820 {
    class_10817 bake(class_10419 textures, class_7775 baker, class_3665 settings, class_10813 model);
}
