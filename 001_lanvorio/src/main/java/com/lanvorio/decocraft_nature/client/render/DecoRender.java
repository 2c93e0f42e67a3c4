/*
 * Supplies two shared render types, cutout and translucent, each built once in a static field by
 * the inherited factory method_24049 and returned unchanged by the matching static getter; both
 * share one vertex format and the quad draw mode.
 */
package com.lanvorio.decocraft_nature.client.render;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;

public class DecoRender extends class_1921 {

    /**
     * Built at class load, so every cutout() call returns this same object.
     */
    private static final class_1921 CUTOUT = method_24049(
            "deco_cutout",
            class_290.field_1590,
            class_293.class_5596.field_27382,         // QUADS
            131072,
            true,
            false,
            class_1921.class_4688.method_23598()
                    .method_23608(field_21383)
                    .method_34578(field_29445)
                    .method_34577(field_21377)
                    .method_23617(true)
    );

    /**
     * Unlike CUTOUT, this passes true as the sixth argument, doubles the size value to 262144,
     * swaps field_29445 and field_21377 for field_29446 and field_21376, and adds method_23615 and
     * method_23610 to the builder.
     */
    private static final class_1921 TRANSLUCENT = method_24049(
            "deco_translucent",
            class_290.field_1590,
            class_293.class_5596.field_27382,
            262144,
            true,
            true,
            class_1921.class_4688.method_23598()
                    .method_23608(field_21383)
                    .method_34578(field_29446)
                    .method_34577(field_21376)
                    .method_23615(field_21370)
                    .method_23610(field_25280)
                    .method_23617(true)
    );

    // Private constructor so it can't be instantiated externally
    private DecoRender(String name, class_293 vertexFormat, class_293.class_5596 drawMode,
                     int expectedBufferSize, boolean hasCrumbling, boolean translucent,
                     Runnable startAction, Runnable endAction) {
        super(name, vertexFormat, drawMode, expectedBufferSize, hasCrumbling, translucent, startAction, endAction);
    }

    public static class_1921 cutout() {
        return CUTOUT;
    }

    public static class_1921 translucent() {
        return TRANSLUCENT;
    }
}
