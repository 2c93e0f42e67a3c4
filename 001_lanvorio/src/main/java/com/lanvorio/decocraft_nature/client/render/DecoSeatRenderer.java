/*
 * Draws DecoSeatEntity as nothing visible: the texture lookup returns null and the label hook is
 * overridden with an empty body, so this renderer draws no name text.
 */
package com.lanvorio.decocraft_nature.client.render;

import com.lanvorio.decocraft_nature.common.entities.DecoSeatEntity;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public class DecoSeatRenderer extends class_897<DecoSeatEntity> {

    /**
     * Only forwards the context to the base renderer.
     */
    public DecoSeatRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public class_2960 method_3931(DecoSeatEntity entity) {
        return null; // invisible entity
    }

    @Override
    protected void method_3926(DecoSeatEntity entity, class_2561 text, class_4587 matrices,
                                class_4597 vertexConsumers, int light) {
        // no name tag
    }
}
