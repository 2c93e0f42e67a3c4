package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.items.ToolModelSwitch;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Item registration for Decocraft Nature.
 * 
 * This module handles registration of regular items (non-block items).
 * Block items are handled dynamically via JSON files.
 */
public class ModuleItems {
    
    // Biological material item used in crafting
    public static class_1792 RAW_MATERIAL;
    
    // Garden shears tool with model switching (registered as "garden_shears")
    public static class_1792 DECOBRUSH;
    
    /**
     * Initialize all items for the mod.
     * Called during Fabric mod initialization.
     */
    public static void initialize() {
        // Register biological material with registry key
        class_2960 rawMaterialId = class_2960.method_60655("decocraft_nature", "biomaterial");
        // The item needs its own registry key in its settings before construction, and it must be
        // the same id used for registration.
        RAW_MATERIAL = class_2378.method_10230(class_7923.field_41178, 
            rawMaterialId, 
            new class_1792(new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197, rawMaterialId))));
        
        // Register garden shears (ToolModelSwitch) with registry key
        class_2960 toolItemId = class_2960.method_60655("decocraft_nature", "garden_shears");
        // The field is named DECOBRUSH but registers the id "garden_shears"; item lookups go by
        // that id.
        DECOBRUSH = class_2378.method_10230(class_7923.field_41178,
            toolItemId,
            new ToolModelSwitch(new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197, toolItemId))));
        
        Decocraft.LOGGER.info("ModuleItems initialized");
    }
}
