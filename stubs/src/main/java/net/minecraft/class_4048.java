// Stand-in for Minecraft's EntityDimensions (class_4048)
package net.minecraft;

public final class class_4048
{
    public final float field_18067;
    public final float field_18068;
    public final boolean field_18069;

    /**
     * Only width, height and the fixed flag are kept, where the game's dimensions also hold an eye
     * height and attachments.
     */
    public class_4048(float width, float height, boolean fixed)
    {
        this.field_18067 = width;
        this.field_18068 = height;
        this.field_18069 = fixed;
    }

    public static class_4048 method_18385(float width, float height)
    {
        return new class_4048(width, height, true);
    }

    public class_238 method_30231(double x, double y, double z)
    {
        double half = field_18067 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + field_18068, z + half);
    }
}
