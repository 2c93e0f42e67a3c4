/*
 * Central constants: the mod id, several item and material names, and a table of decomposer
 * ingredients with amounts, filled once when the class is first loaded.
 */
package com.lanvorio.mods_nature;

import java.util.HashMap;
import java.util.Map;

public class Mods
{
    public static final String MOD_ID = "decocraft_nature";
    public static final String DECOMPOSER_BURNING_ITEM = "minecraft:bone_meal";
    public static final String OUTPUT_MATERIAL_NAME = "biomaterial";
    public static final String TOOL_ITEM_NAME = "garden_shears";
    // item id or tag (prefixed with '#') -> amount
    public static final Map<String, Integer> DECOMPOSER_INGREDIENTS = new HashMap<>();

    /**
     * Runs once during class initialization, so the map is full before any other code can read it;
     * the single log tag entry covers every item in that tag.
     */
    static
    {
        DECOMPOSER_INGREDIENTS.put("minecraft:wheat_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:beetroot_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:melon_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:pumpkin_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:torchflower_seeds", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:pitcher_pod", 8);
        DECOMPOSER_INGREDIENTS.put("minecraft:cobblestone", 4);
        DECOMPOSER_INGREDIENTS.put("#minecraft:logs", 2);
    }
}
