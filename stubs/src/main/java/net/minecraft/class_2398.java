// Stand-in for Minecraft's ParticleTypes (class_2398): the vanilla particles the mod names
package net.minecraft;

public class class_2398
{
    public static final class_2400 field_11202 = register("splash");
    public static final class_2400 field_11247 = register("bubble");
    public static final class_2400 field_11232 = register("dripping_water");
    public static final class_2400 field_18306 = register("falling_water");

    private static class_2400 register(String path)
    {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(path), new class_2400(false));
    }
}
