/*
 * Loads oak_stool.bbmodel from the test class path with BBModelLoader and checks one value from
 * each part of the result. It covers element geometry and face UVs, a named locator, the outliner
 * tree (UUID lookup, parent link and flat order) and a keyframe of the spin animation. The
 * expected numbers come from that resource file, so editing the file changes these assertions.
 */
package com.lanvorio.dcnature.models.bbmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;

class BBModelLoaderTest
{
    @Test
    void loadsElementsOutlinerAndEvaluatedKeyframes()
    {
        BBModel model = new BBModelLoader().loadModel(getClass().getClassLoader()
            .getResourceAsStream("assets/decocraft_nature/models/bbmodel/oak_stool.bbmodel"));

        BBModelParts.Element seat = (BBModelParts.Element) model.elements.get(0);
        assertEquals(14f, seat.to.x);
        assertEquals(12f, seat.faces.get(class_2350.field_11036).uv.u1);
        assertInstanceOf(BBModelParts.Locator.class, model.locators.get("root_node"));

        BBModelParts.ElementBase body = model.uuidMap.get(UUID.fromString("55555555-5555-5555-5555-555555555555"));
        // The seat's parent is the very object that uuidMap holds for the body group, not a copy.
        assertSame(body, seat.parent);
        assertEquals("body", model.outlinerFlatList.get(1).name);

        BBModelParts.Keyframe turned = model.animationPerName.get("spin").animators
            .get(body.uuid).keyframes.get(1);
        assertEquals(BBModelParts.Channel.ROTATION, turned.channel);
        assertEquals(90f, turned.data_points.get(0).y);
    }
}
