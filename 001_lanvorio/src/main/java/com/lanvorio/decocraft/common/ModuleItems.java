/*
 * Queues two items on the shared Decocraft.ITEMS register at class load: a plain Item with id
 * bio_material and a ToolModelSwitch with id hedge_clippers. The field names differ from these
 * ids.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.items.ToolModelSwitch;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Module for item registrations
 */
public class ModuleItems {
    
    public static final DeferredItem<Item> RAW_MATERIAL = 
        Decocraft.ITEMS.register("bio_material", () -> new Item(new Item.Properties()));
    
    public static final DeferredItem<Item> DECOBRUSH = 
        Decocraft.ITEMS.register("hedge_clippers", () -> new ToolModelSwitch(new Item.Properties()));
    
    /**
     * Calling this loads the class, which queues both registrations.
     */
    public static void initialize() {
        // Item initialization happens in static final fields above
        Decocraft.LOGGER.info("ModuleItems initialized");
    }
}
