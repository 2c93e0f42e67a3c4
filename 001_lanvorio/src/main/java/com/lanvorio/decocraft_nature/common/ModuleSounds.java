/*
 * Registers a single doorbell sound event under "decocraft_nature" and copies it into a map keyed
 * by name.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.Decocraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "decocraft_nature");
    /**
     * Filled only by initialize, so a lookup before that gets null from the map.
     */
    public static Map<String, SoundEvent> SOUNDS = new HashMap<>();

    public static final DeferredHolder<SoundEvent, SoundEvent> DOORBELL = SOUND_EVENTS.register("doorbell",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("decocraft_nature", "doorbell")));

    public static void initialize() {
        // The holder has no value until the sound registry has been filled, so initialize must run
        // after registration.
        SOUNDS.put("doorbell", DOORBELL.get());
        Decocraft.LOGGER.info("ModuleSounds initialized");
    }
}
