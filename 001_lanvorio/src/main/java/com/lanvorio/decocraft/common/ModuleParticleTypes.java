/*
 * Creates a particle-type deferred register for the decocraft_nature namespace and queues five
 * simple particle types on it. The field initializers only add entries to PARTICLE_TYPES; they
 * reach the game registry once that register is attached to the mod event bus. Passing false to
 * SimpleParticleType means these particles do not override the client's particle limiter.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleParticleTypes {
    
    /**
     * Every particle id below is created in the decocraft_nature namespace, for example
     * decocraft_nature:smoke_normal.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = 
        DeferredRegister.create(Registries.PARTICLE_TYPE, "decocraft_nature");
    
    // Particle types for effects
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_NORMAL = 
        PARTICLE_TYPES.register("smoke_normal", () -> new SimpleParticleType(false));
    
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_SMALL = 
        PARTICLE_TYPES.register("smoke_small", () -> new SimpleParticleType(false));
    
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_NORMAL = 
        PARTICLE_TYPES.register("flame_normal", () -> new SimpleParticleType(false));
    
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_SMALL = 
        PARTICLE_TYPES.register("flame_small", () -> new SimpleParticleType(false));
    
    /**
     * The registered id is falling_water_random, not the field name.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FALLING_WATER = 
        PARTICLE_TYPES.register("falling_water_random", () -> new SimpleParticleType(false));
    
    /**
     * Calling this loads the class, which runs the field initializers. It adds no registrations of
     * its own.
     */
    public static void initialize() {
        // Particle types are registered via the DeferredRegister
        // The fields are automatically initialized when the class is loaded
        Decocraft.LOGGER.info("ModuleParticleTypes initialized (particle types already registered as static final fields)");
    }
}
