// Stand-in for Minecraft's VoxelShapes (class_259)
package net.minecraft;

import java.util.List;

/**
 * Shapes here are plain box lists rather than the game's voxel-grid shapes.
 */
public final class class_259
{
    static final class_238 FULL = new class_238(0, 0, 0, 1, 1, 1);
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(FULL));

    private class_259() { }

    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1077() { return FULL_CUBE; }

    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        if (x1 > x2 || y1 > y2 || z1 > z2)
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        if (x2 - x1 < 1.0E-7 || y2 - y1 < 1.0E-7 || z2 - z1 < 1.0E-7)
            return EMPTY;
        class_238 box = new class_238(x1, y1, z1, x2, y2, z2);
        return box.equals(FULL) ? FULL_CUBE : new class_265(List.of(box));
    }

    public interface class_260
    {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
