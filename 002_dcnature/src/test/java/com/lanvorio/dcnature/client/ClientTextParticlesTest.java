/*
 * Checks two things set up when the client starts. First, each mod particle type must be built
 * with the first sprite its definition lists. Second, the language files must give readable text
 * for each block in blocks.json, for two items, for the container and message keys and for every
 * group label.
 */
package com.lanvorio.dcnature.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleParticleTypes;
import com.lanvorio.dcnature.common.groups.GroupSelector;
import com.lanvorio.dcnature.utils.JsonParser;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_2400;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3940;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The client start's particle sprites and the language files
class ClientTextParticlesTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    @Test
    void particlesTakeTheSpritesTheirDefinitionsName() throws ReflectiveOperationException
    {
        // The first sprite of each definition: smoke ages from generic_7 down to generic_0
        Map<class_2400, String> first = Map.of(ModuleParticleTypes.SMOKE_NORMAL, "minecraft:generic_7",
            ModuleParticleTypes.SMOKE_SMALL, "minecraft:generic_7", ModuleParticleTypes.FLAME_NORMAL, "minecraft:flame",
            ModuleParticleTypes.FLAME_SMALL, "minecraft:flame", ModuleParticleTypes.FALLING_WATER, "minecraft:drip_fall");
        // The sprite field is private, so it is read by reflection after setAccessible.
        Field sprite = class_3940.class.getDeclaredField("field_17886");
        sprite.setAccessible(true);
        for (Map.Entry<class_2400, String> e : first.entrySet())
        {
            // Builds each particle through the particle manager, away from the other tests' x
            // ranges, and inspects the returned object.
            Object particle = Launcher.client.field_1713.method_3055(e.getKey(), 490.5, 80, 490.5, 0, 0, 0);
            assertEquals(class_2960.method_60654(e.getValue()), ((class_1058) sprite.get(particle)).method_45851().method_45816());
        }
    }

    @Test
    void everyKeyTheModNamesReadsAsWords()
    {
        // Each model entry's name in blocks.json must equal the translation of
        // block.decocraft_nature.<material>.
        for (JsonContainer.Entry entry : JsonParser.parseDecocraft("assets/decocraft_nature/blocks.json").models)
            assertEquals(entry.name, class_2561.method_43471("block.decocraft_nature." + entry.material).getString());
        assertEquals(List.of("Biomaterial", "Garden Shears"), Stream.of(ModuleItems.RAW_MATERIAL, ModuleItems.DECOBRUSH)
            .map(item -> new class_1799(item).method_7964().getString()).toList());
        List<String> keys = new ArrayList<>(List.of("container.decobench", "container.decomposer", "message.decocraft.bed.spawn_set"));
        GroupSelector.SELECT.values().forEach(group -> keys.add("itemGroup." + group.label()));
        for (String key : keys)
            assertNotEquals(key, class_2561.method_43471(key).getString(), key);
    }
}
