package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Sound module for Decocraft Nature.
 * 
 * This module handles registration of all sound events used by the mod.
 */
public class ModuleSounds {
    
    // Registered sound events
    public static Map<String, class_3414> SOUNDS = new HashMap<>();
    
    // Sound event for doorbell
    public static class_3414 DOORBELL;
    
    /**
     * Initialize all sound events for the mod.
     * Called during Fabric mod initialization.
     */
    public static void initialize() {
        // Register doorbell sound
        DOORBELL = class_2378.method_10230(
            class_7923.field_41172,
            class_2960.method_60655("decocraft_nature", "doorbell"),
            class_3414.method_47908(class_2960.method_60655("decocraft_nature", "doorbell"))
        );
        // The map key is the short name, not the namespaced id, so callers look it up as
        // "doorbell".
        SOUNDS.put("doorbell", DOORBELL);
        
        // SOUNDS is a plain HashMap, filled only here during initialization.
        Decocraft.LOGGER.info("ModuleSounds initialized");
    }
}
