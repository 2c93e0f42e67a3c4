package com.lanvorio.dcnature.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import java.util.List;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1092;
import net.minecraft.class_10817;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.joml.Vector3fc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientModelsTest
{
    @BeforeAll
    static void boot()
    {
        Launcher.start();
    }

    private static class_2680 state(String id, class_2350 facing)
    {
        return ModuleBlocks.DECOBLOCKS.get(id).method_9564().method_11657(class_2741.field_12481, facing);
    }

    // The box around the model's quads, on a grid of 1/512 block
    private static List<Long> bounds(class_10817 model)
    {
        // These start values lie outside any coordinate a quad reaches, so the first vertex sets
        // both ends. A model with no quads returns 4608 and -4608 per axis.
        float[] min = {9, 9, 9}, max = {-9, -9, -9};
        model.getQuads(null).forEach(q -> {
            for (int i = 0; i < 4; i++)
            {
                Vector3fc p = q.position(i);
                float[] c = {p.x(), p.y(), p.z()};
                for (int a = 0; a < 3; a++)
                {
                    min[a] = Math.min(min[a], c[a]);
                    max[a] = Math.max(max[a], c[a]);
                }
            }
        });
        // Rounding to 1/512 of a block absorbs float noise. For example, 0.0625 becomes 32.
        return List.of(Math.round(min[0] * 512d), Math.round(min[1] * 512d), Math.round(min[2] * 512d),
            Math.round(max[0] * 512d), Math.round(max[1] * 512d), Math.round(max[2] * 512d));
    }

    @Test
    void blockStatesAndItemsResolveToTheirBlocksModelTurnedByFacing()
    {
        class_1092 models = Launcher.client.method_1554();
        // A block of each kind: the model of each facing fills the model's hit-box for that facing, which is the outline
        // of blocks that take it from their model (animated blocks are checked against their renderer in ClientRenderTest)
        // (shapes are indexed north, south, east, west)
        class_2350[] facings = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039};
        for (String id : List.of("garden_gate", "log_broken_oak", "garden_hammock", "hollow_log", "decobench",
            "sprouting_table", "lotus_flower", "decofake", "pressed_flowers_frame"))
            for (int i = 0; i < 4; i++)
            {
                class_2350 facing = facings[i];
                // getShape() is indexed in the order of facings. method_1107 gives the single box
                // around the whole shape.
                class_238 shape = ((DecocraftBlock) ModuleBlocks.DECOBLOCKS.get(id)).getShape()[i].method_1107();
                List<Long> expected = List.of(Math.round(shape.field_1323 * 512), Math.round(shape.field_1322 * 512), Math.round(shape.field_1321 * 512),
                    Math.round(shape.field_1320 * 512), Math.round(shape.field_1325 * 512), Math.round(shape.field_1324 * 512));
                assertEquals(expected, bounds(models.getModel(state(id, facing))), id + " " + facing);
            }
        // A variant names only the facing, so the block's other properties keep its model
        class_2680 lotus = state("lotus_flower", class_2350.field_11034);
        // assertSame requires the very same baked model object, not merely an equal one.
        assertSame(models.getModel(lotus), models.getModel(lotus.method_11657(class_2741.field_12508, true)));

        // Each block item shows its block's model, unturned
        ModuleBlocks.DECOBLOCKS.forEach((id, block) -> {
            class_2960 item = class_2960.method_60655("decocraft_nature", id);
            // Blocks without an item, i.e. hidden entries, are skipped.
            if (class_7923.field_41178.method_10250(item))
                assertEquals(models.getModel(block.method_9564()).getQuads(null), models.getItemModel(item).getQuads(null), id);
        });
    }
}
