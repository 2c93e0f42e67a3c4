// Stand-in for Minecraft's ModelBakeSettings (class_3665)
package net.minecraft;

public interface class_3665 {
    default class_4590 method_3509() {
        return class_4590.field_20906;
    }
}
