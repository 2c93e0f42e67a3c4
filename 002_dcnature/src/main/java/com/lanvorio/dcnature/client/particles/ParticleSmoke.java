/*
 * Client smoke particle whose behaviour comes entirely from the arguments it passes to its
 * superclass constructor, with fixed colour, spread and lifetime settings. The two providers
 * differ only in the scale they pass: 1.0 for normal smoke and 0.5 for small smoke. Both draw
 * sprites from the set given to them at construction.
 */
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
 * Smoke particle.
 */
@Environment(EnvType.CLIENT)
public class ParticleSmoke extends class_4794 {
    /**
     * Only position, motion, scale and sprites come from the caller; every other setting is fixed
     * here.
     */
    protected ParticleSmoke(class_638 level, double x, double y, double z, double dx, double dy, double dz, float scale, class_4002 sprites) {
        // The given motion plus a random spread scaled by 0.7; colour multiplier 0.3 greys the
        // smoke, with a lifetime value of 8 and no gravity.
        super(level, x, y, z, 0.7f, 0.7f, 0.7f, dx, dy, dz, scale, sprites, 0.3f, 8, 0.0f, true);
    }

    @Environment(EnvType.CLIENT)
    public static class ProviderNormal implements class_707<class_2400> {
        private final class_4002 sprites;

        public ProviderNormal(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z, double dx, double dy, double dz, class_5819 random) {
            // The particle type and random source are ignored; this provider passes the full 1.0
            // scale.
            return new ParticleSmoke(level, x, y, z, dx, dy, dz, 1.0f, sprites);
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
            // Uses half the normal scale and is otherwise identical to ProviderNormal.
            return new ParticleSmoke(level, x, y, z, dx, dy, dz, 0.5f, sprites);
        }
    }
}
