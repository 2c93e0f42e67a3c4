package com.lanvorio.dcnature.client.particles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_4002;
import net.minecraft.class_4794;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Flame particle: rises, shrinks and glows brighter as it ages.
 */
@Environment(EnvType.CLIENT)
public class ParticleFlame extends class_4794 {
    protected ParticleFlame(class_638 level, double x, double y, double z, double dx, double dy, double dz, float scale, class_4002 sprites) {
        // The given motion plus a small random spread of 0.01; colour multiplier 1.0, a lifetime
        // value of 8 and a slight negative gravity so the flame keeps rising.
        super(level, x, y, z, 0.01f, 0.01f, 0.01f, dx, dy, dz, scale, sprites, 1.0f, 8, -0.1f, true);
        // The ascending base picks a random grey; flames keep their texture's own colours.
        method_74305(1.0f, 1.0f, 1.0f);
    }

    @Override
    public float method_18132(float partialTick) {
        // Shrinks with age, down to half its size at the end of its life.
        float age = ((float) field_3866 + partialTick) / (float) field_3847;
        // The age ratio is not clamped here, unlike the light method. At ratio 0.5 the size factor
        // is 1 - 0.25 * 0.5 = 0.875, and at 1.0 it is 0.5.
        return field_17867 * (1.0f - age * age * 0.5f);
    }

    @Override
    public int method_3068(float partialTick) {
        float age = ((float) field_3866 + partialTick) / (float) field_3847;
        // Clamped to 0..1, so the boost added below is never negative and is at most 15 * 16 =
        // 240.
        age = Math.max(0.0f, Math.min(1.0f, age));
        int light = super.method_3068(partialTick);
        // Block light (low byte) rises towards full as the flame ages; sky light is kept.
        int blockLight = light & 255;
        int skyLight = light >> 16 & 255;
        // Block light is counted in steps of 16, so level 15 is 240. At ratio 0.5 the boost is
        // (int) (0.5 * 240) = 120, which is 7.5 levels.
        blockLight += (int) (age * 15.0f * 16.0f);
        // The base light plus the boost can pass the level 15 value, so the sum is capped there.
        if (blockLight > 240) {
            blockLight = 240;
        }
        // Only the two light bytes are rebuilt; any other bits of the value from super are
        // dropped.
        return blockLight | skyLight << 16;
    }

    @Environment(EnvType.CLIENT)
    public static class ProviderNormal implements class_707<class_2400> {
        private final class_4002 sprites;

        public ProviderNormal(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z, double dx, double dy, double dz, class_5819 random) {
            // Full-size variant: scale 1.0.
            return new ParticleFlame(level, x, y, z, dx, dy, dz, 1.0f, sprites);
        }
    }

    @Environment(EnvType.CLIENT)
    public static class ProviderSmall implements class_707<class_2400> {
        private final class_4002 sprites;

        public ProviderSmall(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z, double dx, double dy, double dz, class_5819 random) {
            // Half the scale of the normal provider, with the same motion and sprites.
            return new ParticleFlame(level, x, y, z, dx, dy, dz, 0.5f, sprites);
        }
    }
}
