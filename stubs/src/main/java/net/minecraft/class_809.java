// Stand-in for Minecraft's ModelTransformation (class_809)
package net.minecraft;

public final class class_809 {
    public static final class_809 field_4301 = new class_809();

    private class_809() {}
}
