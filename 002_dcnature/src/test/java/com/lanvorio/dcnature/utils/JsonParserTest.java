/*
 * Reads the decocraft.json registry, which here lists only blocks.json, then parses that file into
 * a JsonContainer. Its entries are checked by material: a type, a storage size, an animation
 * source, a default counter and the first bounding box.
 */
package com.lanvorio.dcnature.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.JsonContainer;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class JsonParserTest
{
    @Test
    void parsesRegistryAndListedDataFile()
    {
        String[] files = JsonParser.parseFiles("assets/decocraft_nature/decocraft.json");
        assertArrayEquals(new String[] {"blocks.json"}, files);

        JsonContainer container = JsonParser.parseDecocraft("assets/decocraft_nature/" + files[0]);
        // Collectors.toMap throws on a repeated key, so building the map also checks that no two
        // entries share a material.
        Map<String, JsonContainer.Entry> byMaterial = Arrays.stream(container.models)
            .collect(Collectors.toMap(e -> e.material, Function.identity()));

        assertEquals(20, byMaterial.size());
        assertEquals("seat", byMaterial.get("log_broken_oak").type);
        assertArrayEquals(new int[] {9, 3}, byMaterial.get("hollow_log").script.on_use.storage);
        assertEquals("idle", byMaterial.get("venus_flytrap").script.on_use.animations.get(0).from);
        // Keys the JSON leaves out keep the Entry defaults.
        assertEquals(-1, byMaterial.get("clovers_1").script.counter);
        assertEquals("low_box", container.bounding_boxes[0].model);
    }
}
