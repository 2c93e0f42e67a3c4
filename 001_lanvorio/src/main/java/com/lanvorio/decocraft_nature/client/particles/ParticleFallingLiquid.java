/*
 * Client particle for a liquid drop that falls under gravity until its lifetime runs out, it sinks
 * below the surface of its own fluid, or it lands, and landing spawns a splash particle. The
 * nested provider builds blue-tinted water drops with a random sprite from its set and the
 * velocity passed at spawn. Each particle keeps its fluid and splash type for tick to test
 * against.
 */
package com.lanvorio.decocraft_nature.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

public class ParticleFallingLiquid extends SingleQuadParticle {

    private final Fluid fluidType;
    private final ParticleOptions splashParticle;

    public ParticleFallingLiquid(
            ClientLevel clientWorld,
            double x, double y, double z,
            Fluid fluid,
            ParticleOptions splashParticle,
            TextureAtlasSprite sprite
    ) {
        super(clientWorld, x, y, z, sprite);

        this.setSize(0.01F, 0.01F);
        this.gravity = 0.06F;

        this.fluidType = fluid;
        this.splashParticle = splashParticle;

        // The divisor is random in [0.2, 1.0), so lifetime runs from about 64 ticks (divisor near
        // 1.0) up to 320 ticks (divisor 0.2).
        this.lifetime = (int)(64.0D / (Math.random() * 0.8D + 0.2D));
    }

    @Override
    public void tick() {
        // The old position is saved before moving so the renderer can interpolate between old and
        // new positions within a frame.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Post-decrement compares the value before decrementing, so a drop whose lifetime is
        // already 0 is removed on this tick.
        if (this.lifetime-- <= 0) {
            this.remove();
            return;
        }

        if (!this.removed) {
            this.yd -= gravity;
            this.move(this.xd, this.yd, this.zd);

            if (!this.removed) {
                // 2% drag per axis is applied after the move, so it shapes the next tick's motion.
                this.xd *= 0.98;
                this.yd *= 0.98;
                this.zd *= 0.98;

                BlockPos blockPos = BlockPos.containing(this.x, this.y, this.z);
                FluidState fluidState = this.level.getFluidState(blockPos);

                // Removes the drop once it is in a block of the same fluid and below that fluid's
                // surface; at block y 10 with height 0.875, a drop at 10.5 is removed while one at
                // 10.9 keeps falling.
                if (fluidState.getType() == this.fluidType &&
                    this.y < (double)((float)blockPos.getY() + fluidState.getHeight(this.level, blockPos))) {
                    this.remove();
                }

                // This check does not depend on the fluid test above, so a drop removed there can
                // still spawn a splash here on the same tick; the splash has zero velocity.
                if (this.onGround) {
                    this.remove();
                    this.level.addParticle(this.splashParticle, this.x, this.y, this.z, 0.0, 0.0, 0.0);
                }
            }
        }
    }
    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public static class FactoryWaterRandom implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public FactoryWaterRandom(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @Nullable Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double velX, double velY, double velZ,
                RandomSource random
        ) {
            // Each particle draws its own random sprite from the set.
            TextureAtlasSprite sprite = this.sprites.get(random);
            ParticleFallingLiquid particle = new ParticleFallingLiquid(
                level, x, y, z, Fluids.WATER, ParticleTypes.SPLASH, sprite
            );
            particle.setColor(0.2F, 0.3F, 1.0F);

            // Velocity comes straight from the spawn call.
            particle.xd = velX;
            particle.yd = velY;
            particle.zd = velZ;

            return particle;
        }
    }
}
