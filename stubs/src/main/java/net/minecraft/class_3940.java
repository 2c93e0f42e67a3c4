// Stand-in for Minecraft's BillboardParticle (class_3940)
package net.minecraft;

public abstract class class_3940 extends class_703 {
    protected class_1058 field_17886;
    protected float field_17867 = 0.1f * (RANDOM.nextFloat() * 0.5f + 0.5f) * 2.0f;
    protected float field_3861 = 1, field_3842 = 1, field_3859 = 1, field_3841 = 1;

    protected class_3940(class_638 world, double x, double y, double z, class_1058 sprite) {
        super(world, x, y, z);
        this.field_17886 = sprite;
    }

    protected class_3940(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, class_1058 sprite) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        this.field_17886 = sprite;
    }

    protected abstract class_11941 method_74255();

    public float method_18132(float tickDelta) {
        return field_17867;
    }

    public void method_74305(float red, float green, float blue) {
        field_3861 = red;
        field_3842 = green;
        field_3859 = blue;
    }

    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    public record class_11941(boolean translucent, class_2960 atlas) {
        public static final class_11941 field_62640 = new class_11941(false, class_1059.field_17898);
    }
}
