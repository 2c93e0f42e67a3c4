package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Module for registering custom particle types.
 * Handles smoke, flame and falling water particles.
 */
public class ModuleParticleTypes {
    
    // Smoke particles
    public static class_2400 SMOKE_NORMAL;
    public static class_2400 SMOKE_SMALL;
    
    // Flame particles
    public static class_2400 FLAME_NORMAL;
    public static class_2400 FLAME_SMALL;
    
    // Falling water particles
    public static class_2400 FALLING_WATER;
    
    /**
     * Register all custom particle types for the mod.
     * Called during Fabric mod initialization.
     */
    public static void initialize() {
        // Register smoke particles
        SMOKE_NORMAL = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("decocraft_nature", "smoke_normal"),
            FabricParticleTypes.simple()
        );
        
        // Each id must match a particle definition and a client-side factory registered under the
        // same name.
        SMOKE_SMALL = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("decocraft_nature", "smoke_small"),
            FabricParticleTypes.simple()
        );
        
        // Register flame particles
        FLAME_NORMAL = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("decocraft_nature", "flame_normal"),
            FabricParticleTypes.simple()
        );
        
        FLAME_SMALL = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("decocraft_nature", "flame_small"),
            FabricParticleTypes.simple()
        );
        
        // Register water particles
        FALLING_WATER = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("decocraft_nature", "falling_water_random"),
            FabricParticleTypes.simple()
        );
        
        Decocraft.LOGGER.info("ModuleParticleTypes initialized");
    }
}
