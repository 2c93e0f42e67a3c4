/*
 * Client-side drop particle that falls under its own gravity, slows by 2% per tick, and is removed
 * when its lifetime runs out, when it sinks below the surface of its own fluid, or when it lands,
 * where it spawns the splash particle it was given. FactoryWaterRandom builds water drops from a
 * sprite set and copies the spawn velocity into each particle.
 */
package com.lanvorio.dcnature.client.particles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Falling liquid drop that splashes on landing.
 */
@Environment(EnvType.CLIENT)
public class ParticleFallingLiquid extends class_3940 {
    /**
     * The drop is removed early only when it is below the surface of this exact fluid; other
     * fluids do not stop it.
     */
    private final class_3611 fluidType;
    /**
     * Spawned once, at the drop's final position with zero velocity, when the drop lands.
     */
    private final class_2394 splashParticle;

    /**
     * Sets a tiny hitbox, a gravity of 0.06 per tick, and a lifetime of 64 divided by a random
     * factor in [0.2, 1.0). For example, a random value of 0.5 gives 64 / 0.6 = 106 ticks, so
     * lifetimes range from 64 to 320.
     */
    public ParticleFallingLiquid(class_638 level, double x, double y, double z, class_3611 fluid, class_2394 splash, class_1058 sprite) {
        super(level, x, y, z, sprite);

        // Hitbox size
        method_3080(0.01f, 0.01f);

        // Gravity acceleration (lol)
        field_3844 = 0.06f;

        fluidType = fluid;
        splashParticle = splash;

        // Randomise particle lifetime
        field_3847 = (int) (64 / (Math.random() * 0.8 + 0.2));
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62640;
    }

    public void method_3070() {
        // Copies each coordinate into a second field before the move below changes it.
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;

        // The count is compared before it is decremented, so a value of 64 lets the drop live 64
        // ticks, and it is removed on the 65th.
        if (field_3847-- <= 0) {
            method_3085();
            return;
        }

        if (!field_3843) {
            // Gravity is subtracted before the move, so even the first tick falls by 0.06 on top
            // of any spawn speed.
            field_3869 -= (double) field_3844;

            method_3069(field_3852, field_3869, field_3850);
            if (!field_3843) {
                // Drag is applied after the move, so the reduced speed only takes effect on the
                // next tick.
                field_3852 *= 0.98;
                field_3869 *= 0.98;
                field_3850 *= 0.98;

                // Samples the block the drop is in. With block y 10 and a fluid height of 0.5, the
                // drop is removed while its y is below 10.5.
                class_2338 pos = class_2338.method_49637(field_3874, field_3854, field_3871);
                class_3610 state = field_3851.method_8316(pos);

                // collide on top of fluid. in theory would also collide on side but since fluid particles are very small this normally wont be the case
                if (state.method_15772() == fluidType && field_3854 < (double) ((float) pos.method_10264() + state.method_15763(field_3851, pos))) {
                    method_3085();
                }

                // Landing ends the drop and emits the splash at the position where it stopped.
                if (field_3845) {
                    method_3085();
                    field_3851.method_8406(splashParticle, field_3874, field_3854, field_3871, 0, 0f, 0);
                }
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static class FactoryWaterRandom implements class_707<class_2400> {
        private final class_4002 sprites;

        public FactoryWaterRandom(class_4002 sprites) {
            this.sprites = sprites;
        }

        public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, class_5819 random) {
            // Always water with a fixed splash particle; each drop gets a sprite picked at random
            // from the set.
            ParticleFallingLiquid particle = new ParticleFallingLiquid(level, x, y, z, class_3612.field_15910, class_2398.field_11202, sprites.method_18139(random));
            particle.method_74305(0.2f, 0.3f, 1.0f);
            // The spawn velocity replaces whatever motion the constructor set, and gravity and
            // drag then act on top of it.
            particle.field_3852 = xSpeed;
            particle.field_3869 = ySpeed;
            particle.field_3850 = zSpeed;

            return particle;
        }
    }
}
