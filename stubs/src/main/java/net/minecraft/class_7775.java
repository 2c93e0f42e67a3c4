// Stand-in for Minecraft's Baker (class_7775)
package net.minecraft;

public interface class_7775 {
    SpriteGetter method_65732();

    // The game's error-collecting sprite getter (its intermediary name is not in the tables; the
    // program never names the type)
    interface SpriteGetter {
        class_1058 method_65739(class_4730 sprite, class_10813 model);
    }
}
