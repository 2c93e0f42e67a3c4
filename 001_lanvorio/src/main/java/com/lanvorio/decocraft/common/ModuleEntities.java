/*
 * Adds a seat entity type to the shared Decocraft.ENTITY_TYPES deferred register when the class
 * loads. It is a 0.01 by 0.01 MISC entity, tracked by clients within 8 chunks and updated every
 * tick. initialize only logs; calling it forces that class load.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.entities.DecoSeatEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ModuleEntities {
    
    // Seat entity for sitting on blocks
    public static final DeferredHolder<EntityType<?>, EntityType<DecoSeatEntity>> SEAT = 
        Decocraft.ENTITY_TYPES.register("seat", () -> 
            EntityType.Builder.<DecoSeatEntity>of(
                (type, level) -> new DecoSeatEntity(type, level), 
                MobCategory.MISC)
                .sized(0.01f, 0.01f)
                .clientTrackingRange(8)
                .updateInterval(1)
                .build("seat")
        );
    
    public static void initialize() {
        // Just trigger static initialization
        Decocraft.LOGGER.info("ModuleEntities initialized");
    }
}
