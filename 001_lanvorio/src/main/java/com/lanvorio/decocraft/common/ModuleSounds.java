/*
 * Registers a single doorbell sound event with a variable range on a decocraft_nature deferred
 * register. It also keeps a name-to-event map for lookup by string.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Module for sound event registrations
 */
public class ModuleSounds {
    
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = 
        DeferredRegister.create(Registries.SOUND_EVENT, "decocraft_nature");
    
    /**
     * This map stays empty until initialize runs. It is a plain HashMap.
     */
    public static Map<String, SoundEvent> SOUNDS = new HashMap<>();
    
    // Core sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> DOORBELL = SOUND_EVENTS.register("doorbell",
        () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("decocraft_nature", "doorbell"))
    );
    
    
    /**
     * DOORBELL.get() works only once the holder is bound by registration, so this must run after
     * the sound registry has been populated.
     */
    public static void initialize() {
        // Put sounds in map for easy access
        SOUNDS.put("doorbell", DOORBELL.get());
        Decocraft.LOGGER.info("ModuleSounds initialized");
    }
}
