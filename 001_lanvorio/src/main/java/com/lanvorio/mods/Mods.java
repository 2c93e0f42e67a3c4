/*
 * Holds static configuration: the mod identifier and a lookup from item or tag identifiers to
 * integers, filled once by the static block at class initialisation.
 */
package com.lanvorio.mods;

import java.util.HashMap;
import java.util.Map;

public class Mods {

    /**
     * Namespace string, matching the decocraft_nature package segment.
     */
    public static final String MOD_ID = "decocraft_nature";

    public static final String DECOMPOSER_BURNING_ITEM = "";
    /**
     * Plain keys name single items; keys prefixed with # use Minecraft's tag notation, so lookups
     * need that exact string.
     */
    public static final Map<String, Integer> DECOMPOSER_INGREDIENTS =
            new HashMap<>();
    static {
        DECOMPOSER_INGREDIENTS.put("minecraft:dirt", 1);
        DECOMPOSER_INGREDIENTS.put("minecraft:podzol", 1);
        DECOMPOSER_INGREDIENTS.put("minecraft:cobblestone", 1);
        DECOMPOSER_INGREDIENTS.put("minecraft:stone", 1);
        DECOMPOSER_INGREDIENTS.put("minecraft:coal", 1);
        DECOMPOSER_INGREDIENTS.put("minecraft:charcoal", 1);

        // Tag values differ per entry, e.g. 2 for planks and 4 for wooden_slabs.
        DECOMPOSER_INGREDIENTS.put("#minecraft:logs", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:planks", 2);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_slabs", 4);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_stairs", 2);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_fences", 2);
        DECOMPOSER_INGREDIENTS.put("#minecraft:fence_gates", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_doors", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_trapdoors", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_pressure_plates", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wooden_buttons", 1);
        DECOMPOSER_INGREDIENTS.put("#minecraft:wool", 1);
    }

}
