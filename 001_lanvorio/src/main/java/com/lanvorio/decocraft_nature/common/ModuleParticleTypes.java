/*
 * Declares five simple particle types on a deferred register under the decocraft_nature namespace.
 * Each type is reachable through a static DeferredHolder once registration has run. initialize
 * only logs, but calling it loads the class, so the static fields and their register calls are set
 * up.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.Decocraft;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleParticleTypes {

    /**
     * Entries added here become registry objects only when this DeferredRegister performs its
     * registration, and the holders resolve only after that.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "decocraft_nature");

    // Register particle types using DeferredRegister
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_NORMAL =
            PARTICLE_TYPES.register("smoke_normal", () -> new SimpleParticleType(false));
    /**
     * The false argument is the override-limiter flag, so these particles follow the client's
     * normal particle limits.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_SMALL =
            PARTICLE_TYPES.register("smoke_small", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_NORMAL =
            PARTICLE_TYPES.register("flame_normal", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_SMALL =
            PARTICLE_TYPES.register("flame_small", () -> new SimpleParticleType(false));
    
    /**
     * This type is registered under falling_water_random rather than the field name, so particle
     * definitions and lookups must use that id.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FALLING_WATER =
            PARTICLE_TYPES.register("falling_water_random", () -> new SimpleParticleType(false));

    /**
     * Initialize particle types. DeferredRegister handles the actual registration;
     * this method only logs.
     */
    public static void initialize() {
        // Particle types are registered via DeferredRegister above
        Decocraft.LOGGER.info("ModuleParticleTypes initialized (particle types already registered as static final fields)");
    }
}
