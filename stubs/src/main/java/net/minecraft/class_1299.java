// Stand-in for Minecraft's EntityType (class_1299)
package net.minecraft;

public class class_1299<T extends class_1297>
{
    public static final class_1299<class_1542> field_6052 = new class_1299<>(class_1542::new, class_1311.field_17715, class_4048.method_18385(0.25F, 0.25F), 6, 20);
    public static final class_1299<class_1657> field_6097 = new class_1299<>((type, world) -> null, class_1311.field_17715, class_4048.method_18385(0.6F, 1.8F), 32, 2);

    private final class_4049<T> factory;
    private final class_4048 dimensions;

    /**
     * Spawn group and both tracking values are ignored, unlike the game, which stores them.
     */
    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, int maxTrackDistance, int trackTickInterval)
    {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    public class_4048 method_18386()
    {
        return dimensions;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297>
    {
        @SuppressWarnings("rawtypes") // raw so that an implicit lambda (type, world) -> new X(type, world) infers T = X
        T create(class_1299 type, class_1937 world);
    }
}
