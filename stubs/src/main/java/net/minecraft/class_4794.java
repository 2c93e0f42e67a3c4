// Stand-in for Minecraft's AscendingParticle (class_4794)
package net.minecraft;

public class class_4794 extends class_3940 {
    private final class_4002 field_22237;

    protected class_4794(class_638 world, double x, double y, double z, float randomVelocityXMultiplier, float randomVelocityYMultiplier,
                         float randomVelocityZMultiplier, double velocityX, double velocityY, double velocityZ, float scaleMultiplier,
                         class_4002 spriteProvider, float colorMultiplier, int baseMaxAge, float gravityStrength, boolean collidesWithWorld) {
        super(world, x, y, z, 0, 0, 0, spriteProvider.method_18138(0, 1));
        field_28786 = 0.96f;
        field_3844 = gravityStrength;
        field_28787 = true;
        field_22237 = spriteProvider;
        field_3852 = field_3852 * randomVelocityXMultiplier + velocityX;
        field_3869 = field_3869 * randomVelocityYMultiplier + velocityY;
        field_3850 = field_3850 * randomVelocityZMultiplier + velocityZ;
        float grey = RANDOM.nextFloat() * colorMultiplier;
        method_74305(grey, grey, grey);
        field_17867 *= 0.75f * scaleMultiplier;
        field_3847 = Math.max((int) (baseMaxAge / (RANDOM.nextFloat() * 0.8 + 0.2) * scaleMultiplier), 1);
        method_18141(spriteProvider.method_18138(field_3866, field_3847));
        field_3862 = collidesWithWorld;
    }

    @Override
    protected class_11941 method_74255() {
        return class_11941.field_62640;
    }

    @Override
    public float method_18132(float tickDelta) {
        return field_17867 * Math.max(0, Math.min(1, (field_3866 + tickDelta) / field_3847 * 32.0f));
    }

    @Override
    public void method_3070() {
        super.method_3070();
        if (!field_3843) method_18141(field_22237.method_18138(field_3866, field_3847));
    }
}
