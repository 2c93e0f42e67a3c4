/*
 * Checks server-side registration against the block data file. Every model entry must have a
 * block, and an item exactly when it is not hidden. The test also checks a few fixed items, the
 * seat entity, the screen handlers and a doorbell entry, and that each block entity type accepts
 * every block in its list. Finally, placing garden_torch in the world must create its block
 * entity.
 */
package com.lanvorio.dcnature;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleEntities;
import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleScreenHandlers;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.dcnature.utils.JsonParser;
import java.util.Map;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerStartTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    private static class_2960 id(String path)
    {
        // Entry material names are registry paths in this namespace.
        return class_2960.method_60655("decocraft_nature", path);
    }

    @Test
    void registersContentFromTheData()
    {
        JsonContainer data = JsonParser.parseDecocraft("assets/decocraft_nature/blocks.json");
        for (JsonContainer.Entry entry : data.models)
        {
            // Hidden entries still need a block.
            assertTrue(class_7923.field_41175.method_10250(id(entry.material)), entry.material);
            // An item must exist exactly when the entry is not hidden: a hidden entry with an item
            // fails, as does a shown entry without one.
            assertEquals(!entry.hidden, class_7923.field_41178.method_10250(id(entry.material)), entry.material);
            if (!entry.hidden)
                assertInstanceOf(DecoBlockItem.class, class_7923.field_41178.method_63535(id(entry.material)));
        }
        // Registry paths differ from the field names here: biomaterial is RAW_MATERIAL and
        // garden_shears is DECOBRUSH.
        assertSame(ModuleItems.RAW_MATERIAL, class_7923.field_41178.method_63535(id("biomaterial")));
        assertSame(ModuleItems.DECOBRUSH, class_7923.field_41178.method_63535(id("garden_shears")));
        assertSame(ModuleEntities.SEAT, class_7923.field_41177.method_63535(id("seat")));
        assertNotNull(ModuleScreenHandlers.DECO_STORAGE);
        assertNotNull(ModuleScreenHandlers.DECOBENCH);
        assertNotNull(ModuleScreenHandlers.DECOMPOSER);
        assertTrue(class_7923.field_41172.method_10250(id("doorbell")));
    }

    @Test
    void blockEntityTypesListTheirBlocks()
    {
        // Each block entity type is paired with the block array it is built for.
        Map<class_2591<?>, class_2248[]> types = Map.of(
            ModuleTileEntities.DECOCRAFT, ModuleBlocks.SCRIPT_FLIPBOOK_TE_NEEDED,
            ModuleTileEntities.ANIMATED_TE, ModuleBlocks.ANIMATED_TE_NEEDED,
            ModuleTileEntities.JUKEBOX_TE, ModuleBlocks.JUKEBOX_TE_NEEDED,
            ModuleTileEntities.DECO_STORAGE, ModuleBlocks.STORAGE_TE_NEEDED,
            ModuleTileEntities.DECOBENCH, ModuleBlocks.DECOBENCH_TE_NEEDED,
            ModuleTileEntities.DECOMPOSER, ModuleBlocks.DECOMPOSER_TE_NEEDED);
        types.forEach((type, blocks) ->
        {
            // An empty array would let the loop below pass without checking anything.
            assertTrue(blocks.length > 0);
            for (class_2248 block : blocks)
                assertTrue(type.method_20526(block.method_9564()), block.toString());
        });
    }

    @Test
    void particlesOnlyBlockGetsItsBlockEntity()
    {
        class_2338 pos = new class_2338(3, 64, 3);
        // Flag 3 places the block in the server world, and the entity is then read back from the
        // same position.
        Launcher.world.method_8652(pos, ModuleBlocks.DECOBLOCKS.get("garden_torch").method_9564(), 3);
        assertInstanceOf(DecocraftTileEntity.class, Launcher.world.method_8321(pos));
    }
}
