// Stand-in for Minecraft's Particle (class_703): moves with gravity and drag; it collides only with
// the top of non-air, non-fluid blocks below it
package net.minecraft;

public abstract class class_703 {
    /**
     * One Random is shared by all particles; Minecraft gives each particle its own random source.
     */
    protected static final java.util.Random RANDOM = new java.util.Random();
    protected final class_638 field_3851;
    protected double field_3858, field_3838, field_3856;
    protected double field_3874, field_3854, field_3871;
    protected double field_3852, field_3869, field_3850;
    protected boolean field_3845;
    protected boolean field_3862 = true;
    protected boolean field_3843;
    protected float field_3849 = 0.6f, field_3867 = 1.8f;
    protected int field_3866;
    protected int field_3847;
    protected float field_3844;
    protected float field_28786 = 0.98f;
    protected boolean field_28787;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        method_3080(0.2f, 0.2f);
        method_3063(x, y, z);
        field_3858 = x;
        field_3838 = y;
        field_3856 = z;
        field_3847 = (int) (4.0f / (RANDOM.nextFloat() * 0.9f + 0.1f));
    }

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this(world, x, y, z);
        field_3852 = velocityX + (Math.random() * 2.0 - 1.0) * 0.4f;
        field_3869 = velocityY + (Math.random() * 2.0 - 1.0) * 0.4f;
        field_3850 = velocityZ + (Math.random() * 2.0 - 1.0) * 0.4f;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15f;
        double length = Math.sqrt(field_3852 * field_3852 + field_3869 * field_3869 + field_3850 * field_3850);
        field_3852 = field_3852 / length * speed * 0.4f;
        field_3869 = field_3869 / length * speed * 0.4f + 0.1f;
        field_3850 = field_3850 / length * speed * 0.4f;
    }

    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        if (field_28787 && field_3854 == field_3838) {
            field_3852 *= 1.1;
            field_3850 *= 1.1;
        }
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
        if (field_3845) {
            field_3852 *= 0.7f;
            field_3850 *= 0.7f;
        }
    }

    public void method_3069(double dx, double dy, double dz) {
        double wantedDy = dy;
        if (field_3862 && dy < 0) {
            class_2338 below = class_2338.method_49637(field_3874, field_3854 + dy, field_3871);
            class_2680 state = field_3851.method_8320(below);
            if (!state.method_26215() && state.method_26227().method_15769()) {
                dy = Math.min(0, below.method_10264() + 1 - field_3854);
            }
        }
        field_3874 += dx;
        field_3854 += dy;
        field_3871 += dz;
        field_3845 = wantedDy != dy && wantedDy < 0;
    }

    public void method_3063(double x, double y, double z) {
        field_3874 = x;
        field_3854 = y;
        field_3871 = z;
    }

    protected void method_3080(float spacingXZ, float spacingY) {
        field_3849 = spacingXZ;
        field_3867 = spacingY;
    }

    public void method_3085() {
        field_3843 = true;
    }

    public boolean method_3086() {
        return !field_3843;
    }

    public class_238 method_3064() {
        return new class_238(field_3874 - field_3849 / 2, field_3854, field_3871 - field_3849 / 2, field_3874 + field_3849 / 2, field_3854 + field_3867, field_3871 + field_3849 / 2);
    }

    protected int method_3068(float tint) {
        // No chunk-loaded check here; Minecraft gives 0 for a position whose chunk is not loaded.
        return class_761.method_23794(field_3851, class_2338.method_49637(field_3874, field_3854, field_3871));
    }
}
