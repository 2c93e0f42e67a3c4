/*
 * Shared constants: the mod id that namespaces every packet type, the item id the decomposer
 * burns, the output material and tool names, and a table filled once at class load that maps each
 * decomposer ingredient to its cost per craft.
 */
package com.lanvorio.dcnature.mods;

import java.util.HashMap;
import java.util.Map;

public class Mods {
    public static final String MOD_ID = "decocraft_nature";
    public static final String DECOMPOSER_BURNING_ITEM = "minecraft:bone_meal";
    
    public static final String OUTPUT_MATERIAL_NAME = "biomaterial";
    
    public static final String TOOL_ITEM_NAME = "garden_shears";
    
    // Ingredient id or tag -> amount consumed per craft
    public static final Map<String, Integer> DECOMPOSER_INGREDIENTS = new HashMap<>();
    
    static {
        // Seeds
        DECOMPOSER_INGREDIENTS.put("minecraft:wheat_seeds", 8);
        // One craft uses 8 of a single seed kind, compared with 4 cobblestone or 2 items from the
        // logs tag.
        DECOMPOSER_INGREDIENTS.put("minecraft:beetroot_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:melon_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:pumpkin_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:torchflower_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:pitcher_pod", 8);
        
        // Blocks
        DECOMPOSER_INGREDIENTS.put("minecraft:cobblestone", 4);
        
        // Tags
        DECOMPOSER_INGREDIENTS.put("#minecraft:logs", 2);
    }
}
