// Stand-in for Minecraft's RenderLayers factory (class_12249, newer than 1.21.3)
package net.minecraft;

public final class class_12249 {
    private class_12249() {}

    public static class_1921 method_75994(class_2960 texture) {
        return class_1921.of("entity_cutout", texture);
    }

    public static class_1921 method_76000(class_2960 texture) {
        return class_1921.of("entity_translucent", texture);
    }

    public static class_1921 method_76015() {
        return class_1921.of("lines", null);
    }
}
