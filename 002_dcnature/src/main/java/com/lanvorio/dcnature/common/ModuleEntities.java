/*
 * Registers the seat entity type with the game's entity registry and keeps it in a static field so
 * other code can spawn seats. The type has a 0.01 by 0.01 hitbox, is tracked within 8 chunks, and
 * sends updates every tick.
 */
package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.entities.DecoSeatEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Entity registration for Decocraft Nature.
 * 
 * This module handles registration of all custom entities.
 */
public class ModuleEntities {
    
    // Seat entity for sittable blocks
    public static class_1299<DecoSeatEntity> SEAT;
    /**
     * The same key names the registry entry and is passed to build, so the built type and its
     * registry id match.
     */
    private static final class_5321<class_1299<?>> SEAT_KEY = 
        class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("decocraft_nature", "seat"));
    
    /**
     * Initialize and register all entities.
     */
    public static void initialize() {
        // SEAT stays null until initialize has run, so no seat can be spawned before then.
        SEAT = (class_1299<DecoSeatEntity>) class_2378.method_39197(
            class_7923.field_41177,
            SEAT_KEY,
            FabricEntityTypeBuilder.create(
                class_1311.field_17715, (type, world) -> {
                    // Runs once per spawned seat and builds a new entity for the given type and
                    // world.
                    return new DecoSeatEntity(type, world);
                })
                .dimensions(class_4048.method_18385(0.01f, 0.01f))
                .trackRangeChunks(8)
                .trackedUpdateRate(1)
                .build(SEAT_KEY)
        );
        
        Decocraft.LOGGER.info("ModuleEntities initialized");
    }
}
