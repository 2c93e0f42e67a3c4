// Stand-in for Minecraft's UnbakedModel (class_1100)
package net.minecraft;

public interface class_1100 {
    default class_10820 comp_3739() {
        return null;
    }

    default class_4751 comp_3740() {
        return null;
    }

    default Boolean comp_3741() {
        return null;
    }

    default class_809 comp_3742() {
        return null;
    }

    default class_10419.class_10420 comp_3743() {
        return new class_10419.class_10420.class_10421().method_65547();
    }

    enum class_4751 {
        field_21859
    }
}
