// Stand-in for Minecraft's TexturedRenderLayers (class_4722)
package net.minecraft;

public final class class_4722 {
    private class_4722() {}

    public static class_1921 method_24074() {
        return class_12249.method_75994(class_1059.field_5275);
    }

    public static class_1921 method_76545() {
        return class_12249.method_76000(class_1059.field_5275);
    }
}
